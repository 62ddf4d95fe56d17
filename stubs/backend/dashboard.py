"""Backend stand-in: the dashboard, the daily survey, SOS and the location updates."""
import datetime

from server import DATA, authorized, log, needs_update, reply, route, text

ISOLATION_DAYS = 14


def entry_counter(profile):
    """The days left of the isolation that began on the entry date; -1 without an entry date."""
    try:
        entry = datetime.date.fromisoformat(str(profile.get('entry_date'))[:10])
    except ValueError:
        return -1
    return max(0, min(ISOLATION_DAYS, ISOLATION_DAYS - (datetime.date.today() - entry).days))


def location(body, longitude_key):
    return {'latitude': body.get('latitude'), 'longitude': body.get(longitude_key),
            'location_accuracy': body.get('location_accuracy'), 'speed': body.get('speed'),
            'time': datetime.datetime.now().isoformat(timespec='seconds')}


@route('POST', 'Dashboard')
@authorized
def dashboard(request, patient):
    if patient['id_number'] in DATA['blocked']:
        return reply(False, 'Blocked')
    patient['location'] = location(request.body, 'longtude')
    log('Dashboard location of %s: %s' % (patient['id_number'], patient['location']))
    profile = patient.get('profile', {})
    language = 'ar' if patient.get('language') == 'ar' else 'en'
    # the laboratory's result from the data file; type 1 while none has come
    result = DATA['test_results'].get(patient['id_number'], {})
    return reply(True, 'ok', {
        'first_name': profile.get('first_name'),
        'mobile_number': patient['mobile_number'],
        'id_type': patient['id_type'],
        'id_number': patient['id_number'],
        'entry_date': profile.get('entry_date'),
        'entry_counter': entry_counter(profile),
        'patient_type': profile.get('patient_type_id', 1),
        'test_result_type': result.get('type', 1),
        'test_result_date': result.get('date', ''),
        'has_home_location': 'true' if 'home' in patient else 'false',
        'needs_update': 'true' if needs_update(request.body.get('version_number')) else 'false',
        'survey': 'false' if patient.get('survey_date') == datetime.date.today().isoformat() else 'true',
        'isBookingAllowed': bool(profile.get('needs_medical_test')),
        'educational_contents': [{'title': item['title_' + language], 'educational_content_url': item['url_' + language]}
                                 for item in DATA['educational_contents']],
    })


@route('GET', 'Answer/get-survey-questions')
@authorized
def survey_questions(request, patient):
    return reply(True, 'ok', {'questions': DATA['survey_questions']})


@route('POST', 'Answer')
@authorized
def answer(request, patient):
    given = {item.get('question_id'): item.get('answer_values') or [] for item in request.body.get('answers') or []}
    for question in DATA['survey_questions']:
        values = given.get(question['id'])
        if not values or not set(values) <= {choice['id'] for choice in question['answers']}:
            return reply(False, text(patient, 'Please answer every question', 'الرجاء الإجابة على جميع الأسئلة'))
    today = datetime.date.today().isoformat()
    patient.setdefault('surveys', {})[today] = given
    patient['survey_date'] = today
    return reply(True, text(patient, 'Thank you, your answers were sent', 'شكراً، تم إرسال إجاباتك'))


@route('POST', 'SOS')
@authorized
def sos(request, patient):
    number = request.body.get('contact_mobile_number')
    if request.body.get('sos_type') not in DATA['sos_types'] or not number:
        return reply(False, text(patient, 'Please choose the kind of help and a mobile number',
                                 'الرجاء اختيار نوع المساعدة ورقم الجوال'))
    patient.setdefault('sos', []).append({'sos_type': request.body['sos_type'], 'contact_mobile_number': number,
                                          'location': patient.get('location')})
    return reply(True, text(patient, 'Your request was received, we will call you on %s' % number,
                            'تم استلام طلبك، سنتصل بك على %s' % number))


@route('POST', 'patient/location_update')
@authorized
def location_update(request, patient):
    if request.body.get('latitude') is None or request.body.get('longitude') is None:
        return reply(False, 'The location is missing')
    update = location(request.body, 'longitude')
    patient.setdefault('locations', []).append(update)
    return reply(True, 'The location was saved', update)
