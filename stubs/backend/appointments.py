"""Backend stand-in: appointments, clinics and the risk assessment.

Clinics (coordinates, opening days, slots) come from data.json's "clinics"; "clinic_booking" holds the
search radius and how many days ahead can be booked. A patient keeps 'risk_answers' (question id ->
answer codes) and 'appointment'; the reserved slots of every patient are in `reserved`.
"""
import base64
import datetime
import hashlib
import itertools
import math
import struct
import zlib

from server import DATA, authorized, log, reply, route, text

reserved = {}   # (clinic_id, 'yyyy-MM-dd HH:mm:ss') -> appointment id
numbers = itertools.count(1001)
DAYS = ['Monday', 'Tuesday', 'Wednesday', 'Thursday', 'Friday', 'Saturday', 'Sunday']



def clinic(clinic_id):
    return next((c for c in DATA['clinics'] if str(c['clinic_id']) == str(clinic_id)), None)


def local(patient, c, key):
    return c.get(key + '_ar', c[key]) if patient.get('language') == 'ar' else c[key]


def km(lat1, lon1, lat2, lon2):
    """Great-circle distance (haversine)."""
    p1, p2, dp, dl = map(math.radians, (lat1, lat2, lat2 - lat1, lon2 - lon1))
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 6371.0 * 2 * math.asin(math.sqrt(a))


def free_slots(c, day):
    """The clinic's slots on a yyyy-MM-dd day it is open for booking (an opening day from tomorrow to
    days_ahead days on), less the reserved ones."""
    try:
        date = datetime.date.fromisoformat(day)
    except (TypeError, ValueError):
        return []
    today = datetime.date.today()
    if not today < date <= today + datetime.timedelta(days=DATA['clinic_booking']['days_ahead']) \
            or DAYS[date.weekday()] not in c['opening_days']:
        return []
    return [slot for slot in c['slots'] if (c['clinic_id'], day + ' ' + slot) not in reserved]


def png(text):
    """A real PNG (8-bit grey) of a QR-like pattern drawn from the text's hash: 21x21 modules with the
    three finder squares, 8 px each, in a 4-module quiet zone. It shows the code; it is not scannable."""
    bits = ''.join(format(byte, '08b') for byte in hashlib.sha256(text.encode()).digest() * 2)
    def dark(x, y):
        for fx, fy in ((0, 0), (14, 0), (0, 14)):
            if fx <= x < fx + 7 and fy <= y < fy + 7:
                d = max(abs(x - fx - 3), abs(y - fy - 3))
                return d != 2
        return bits[y * 21 + x] == '1'
    size = 29 * 8
    rows = b''.join(b'\0' + bytes(0 if 4 <= x // 8 < 25 and 4 <= y // 8 < 25 and dark(x // 8 - 4, y // 8 - 4)
                                  else 255 for x in range(size)) for y in range(size))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    image = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 0, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b'')
    return base64.b64encode(image).decode()


def qr(appointment):
    appointment['qr_version'] = appointment.get('qr_version', 0) + 1
    return png('%s/%d' % (appointment['appointment_id'], appointment['qr_version']))


def map_link(c):
    return 'https://maps.google.com/?q=%s,%s' % (c['latitude'], c['longitude'])


@route('POST', 'Answer/submit-multi-answers')
@authorized
def submit_answers(request, patient):
    answers = request.body.get('answers')
    if not isinstance(answers, list) or not answers:
        return reply(False, text(patient, 'No answers were sent', 'لم تُرسل أي إجابات'))
    patient['risk_answers'] = {str(a.get('question_id')): list(a.get('answer_values') or []) for a in answers}
    log('risk answers of %s: %s' % (patient['id_number'], patient['risk_answers']))
    log('risk location of %s: %s, %s' % (patient['id_number'], request.body.get('latitude'), request.body.get('longtude')))
    return reply(True, text(patient, 'Your answers were saved', 'تم حفظ إجاباتك'))


@route('POST', 'Clinic/check-eligibility')
@authorized
def check_eligibility(request, patient):
    """Only patients in precautionary quarantine (patient type 1) book a test; they are eligible once
    assessed, with a contact, a travel or a symptom, and no appointment yet."""
    if str((patient.get('profile') or {}).get('patient_type_id')) != '1':
        return reply(False, text(patient, 'Test appointments are only for people in precautionary quarantine',
                                'مواعيد الفحص متاحة فقط للموجودين في الحجر الاحترازي'))
    answers = patient.get('risk_answers')
    appointment = patient.get('appointment')
    exposed = bool(answers) and (any(answers.get(q) not in (None, [], [1]) for q in ('32', '33'))
                                 or bool(answers.get('34')))
    shown = None
    if appointment:
        c = clinic(appointment['clinic_id'])
        shown = {'patient_name': patient['profile'].get('first_name'),
                 'start_date': appointment['datetime'].replace(' ', 'T'),
                 'clinic': local(patient, c, 'name'), 'address': local(patient, c, 'address'),
                 'appointment_id': appointment['appointment_id'], 'qr_code': appointment['qr_code'],
                 'google_map_link': map_link(c), 'has_companion': appointment['has_companion']}
    message = 'ok'
    if appointment:
        message = text(patient, 'You already have an appointment', 'لديك موعد محجوز مسبقاً')
    elif answers is not None and not exposed:
        message = text(patient, 'Your answers show no need for a test', 'إجاباتك لا تستدعي إجراء فحص')
    return reply(True, message, {'is_eligible': exposed and not appointment, 'has_assessed_risk': answers is not None,
                                 'appointment': shown})


@route('POST', 'Clinic/get-clinics')
@authorized
def get_clinics(request, patient):
    try:
        latitude, longitude = float(request.body['latitude']), float(request.body['longitude'])
    except (KeyError, TypeError, ValueError):
        return reply(False, text(patient, 'Your location is missing', 'موقعك غير متوفر'))
    near = sorted((round(km(latitude, longitude, c['latitude'], c['longitude']), 2), c) for c in DATA['clinics'])
    near = [{'clinic_id': c['clinic_id'], 'name': local(patient, c, 'name'), 'address': local(patient, c, 'address'),
             'distance': distance} for distance, c in near if distance <= DATA['clinic_booking']['radius_km']]
    if not near:
        return reply(False, text(patient, 'There is no clinic near you', 'لا توجد عيادة قريبة منك'))
    return reply(True, 'ok', near)


@route('GET', r'Clinic/get-allowed-dates/(\d+)')
@authorized
def allowed_dates(request, patient):
    c = clinic(request.match.group(1))
    if c is None:
        return reply(False, text(patient, 'This clinic does not exist', 'هذه العيادة غير موجودة'))
    today = datetime.date.today()
    days = [(today + datetime.timedelta(days=n)).isoformat()
            for n in range(1, DATA['clinic_booking']['days_ahead'] + 1)]
    days = [day for day in days if free_slots(c, day)]
    if not days:
        return reply(False, text(patient, 'This clinic has no free days', 'لا توجد أيام متاحة في هذه العيادة'))
    return reply(True, 'ok', days)


@route('POST', 'Clinic/get-available-slots')
@authorized
def available_slots(request, patient):
    c = clinic(request.body.get('clinic_id'))
    slots = free_slots(c, request.body.get('desired_date')) if c else []
    if not slots:
        return reply(False, text(patient, 'There are no free times on this day', 'لا توجد أوقات متاحة في هذا اليوم'))
    return reply(True, 'ok', slots)


@route('POST', 'Clinic/reserve-appointment')
@authorized
def reserve(request, patient):
    c = clinic(request.body.get('clinic_id'))
    day, _, time = str(request.body.get('appointment_datetime')).partition(' ')
    if patient.get('appointment'):
        return reply(False, text(patient, 'You already have an appointment', 'لديك موعد محجوز مسبقاً'))
    if c is None or time not in c['slots']:
        return reply(False, text(patient, 'This clinic has no such time', 'هذا الوقت غير موجود في العيادة'))
    if time not in free_slots(c, day):
        return reply(False, text(patient, 'This time is no longer available, please choose another one',
                                'هذا الوقت لم يعد متاحاً، الرجاء اختيار وقت آخر'))
    appointment = {'appointment_id': str(next(numbers)), 'clinic_id': c['clinic_id'], 'datetime': day + ' ' + time,
                   'has_companion': request.body.get('has_companion')}
    appointment['qr_code'] = qr(appointment)
    patient['appointment'] = appointment
    reserved[(c['clinic_id'], appointment['datetime'])] = appointment['appointment_id']
    log('appointment %s reserved: %s' % (appointment['appointment_id'], appointment))
    return reply(True, text(patient, 'Your appointment is reserved', 'تم حجز موعدك'),
                 {'appointment_id': appointment['appointment_id'], 'qRcode': appointment['qr_code'],
                  'google_map_link': map_link(c)})


def own_appointment(patient, appointment_id):
    appointment = patient.get('appointment')
    return appointment if appointment and appointment['appointment_id'] == str(appointment_id) else None


@route('POST', 'Clinic/regenerate-qr')
@authorized
def regenerate_qr(request, patient):
    appointment = own_appointment(patient, request.body.get('appointment_id'))
    if appointment is None:
        return reply(False, text(patient, 'There is no such appointment', 'لا يوجد موعد بهذا الرقم'), {'qRcode': None})
    appointment['qr_code'] = qr(appointment)
    return reply(True, 'ok', {'qRcode': appointment['qr_code']})


@route('POST', 'Clinic/cancel-appointment')
@authorized
def cancel(request, patient):
    appointment = own_appointment(patient, request.body.get('ref_number'))
    if appointment is None:
        return reply(False, text(patient, 'There is no such appointment', 'لا يوجد موعد بهذا الرقم'))
    if not str(request.body.get('cancellation_reason') or '').strip():
        return reply(False, text(patient, 'Please give a reason', 'الرجاء ذكر السبب'))
    del patient['appointment'], reserved[(appointment['clinic_id'], appointment['datetime'])]
    log('appointment %s cancelled: %s' % (appointment['appointment_id'], request.body['cancellation_reason']))
    return reply(True, text(patient, 'Your appointment was cancelled', 'تم إلغاء موعدك'))
