"""Backend stand-in: login by OTP, registration, reference lists and the home location."""
import random
import re

from server import DATA, authorized, issue_token, log, patients, reply, route, text


def send_otp(patient):
    patient['otp'] = '%06d' % random.randrange(1000000)
    log('SMS to %s: your OTP is %s' % (patient['mobile_number'], patient['otp']))


def mobile(number):
    """A Saudi number with the leading 0 of its local form (IdentityType keeps it, LoginPage drops it)."""
    return re.sub(r'^\+9660+', '+966', str(number))


def identity(id_number):
    return DATA['identities'].get(str(id_number))


@route('POST', 'Patient/registerV2')
def register(request):
    body = request.body
    id_number, id_type = str(body.get('id_number', '')), int(body.get('id_type') or 0)
    if not id_number or not body.get('mobile_number') or id_type not in (1, 2, 3, 4, 5):
        return reply(False, text(request.body, 'Missing registration data', 'بيانات التسجيل ناقصة'))
    known = patients.get(id_number)
    if known and known.get('profile'):
        return reply(False, text(request.body, 'This id number is already registered, please log in',
                                 'رقم الهوية مسجل مسبقاً، الرجاء تسجيل الدخول'))
    if id_type in (1, 2):
        record = identity(id_number)
        # a national id is checked against its Hijri date of birth, a resident id against its Gregorian one
        key = 'date_of_birth_hijri' if id_type == 1 else 'date_of_birth'
        birth = body.get('date_of_birth_hijri') if id_type == 1 else body.get('date_of_birth_gregorian')
        if not record or record['id_type'] != id_type or record[key] != birth:
            return reply(False, text(request.body, 'The id number and the date of birth do not match',
                                     'رقم الهوية وتاريخ الميلاد غير متطابقين'))
    patient = {'id_number': id_number, 'id_type': id_type, 'mobile_number': mobile(body['mobile_number']),
               'language': body.get('language')}
    patients[id_number] = patient
    send_otp(patient)
    return reply(True, text(request.body, 'The OTP was sent to your mobile', 'تم إرسال رمز التحقق إلى جوالك'))


@route('POST', 'Patient/(login|register/resend_otp)')
def login(request):
    """Sends a new OTP to a known patient, on login and on resend."""
    patient = patients.get(str(request.body.get('id_number')))
    if not patient or patient['mobile_number'] != mobile(request.body.get('mobile_number')):
        return reply(False, text(request.body, 'No account matches this id number and mobile number',
                                 'لا يوجد حساب بهذا الرقم ورقم الجوال'))
    send_otp(patient)
    return reply(True, text(request.body, 'The OTP was sent to your mobile', 'تم إرسال رمز التحقق إلى جوالك'))


@route('POST', 'Patient/register/verify_otp')
def verify_otp(request):
    patient = patients.get(str(request.body.get('id_number')))
    try:
        right = patient is not None and 'otp' in patient and int(request.body.get('otp')) == int(patient['otp'])
    except (TypeError, ValueError):
        right = False
    if not right:
        return reply(False, text(request.body, 'The OTP is wrong', 'رمز التحقق غير صحيح'))
    del patient['otp']
    patient['device'] = {'identifier': request.body.get('device_id'),
                         'notification_token': request.body.get('notification_token')}
    data = {'access_token': issue_token(patient)}
    record = identity(patient['id_number']) if patient['id_type'] in (1, 2) else None
    if record:
        data.update({key: record[key] for key in ('first_name', 'last_name', 'gender', 'date_of_birth')})
    return reply(True, text(request.body, 'Verified', 'تم التحقق'), data)


@route('POST', 'Patient/complete-register')
@authorized
def complete_register(request, patient):
    body = request.body
    missing = [key for key in ('first_name', 'last_name', 'Gender', 'date_of_birth', 'quarantine_type') if not body.get(key)]
    if missing:
        return reply(False, 'Missing: ' + ', '.join(missing))
    patient['profile'] = dict(body)
    return reply(True, 'Registration completed')


@route('GET', 'Common/nationalities')
def nationalities(request):
    return reply(True, 'ok', {'nationalities': DATA['nationalities']})


@route('GET', 'Common/regions')
def regions(request):
    return reply(True, 'ok', {'regions': DATA['regions']})


@route('GET', 'Common/quarantine-locations')
def quarantine_locations(request):
    region = request.query.get('region_id')
    return reply(True, 'ok', {'quarantine_locations': [location for location in DATA['quarantine_locations']
                                                       if region is None or str(location['region_id']) == region]})


@route('POST', 'patient/set_home')
@authorized
def set_home(request, patient):
    if request.body.get('latitude') is None or request.body.get('longitude') is None:
        return reply(False, 'The location is missing')
    patient['home'] = {'latitude': request.body['latitude'], 'longitude': request.body['longitude']}
    return reply(True, 'The home location was saved')


@route('POST', 'Patient/update')
@authorized
def update(request, patient):
    """Stores what the app changes on the patient: the language, the paired bracelet's id, ..."""
    patient.update({key: value for key, value in request.body.items() if value is not None and key != 'Device'})
    return reply(True, text(request.body, 'Updated', 'تم التحديث'))
