"""Backend stand-in: the bracelet. A bracelet id is accepted when the data file knows it and no
other patient holds it (Patient/update stores the holder's bracelet_id); disconnects are recorded."""
import time

from server import DATA, authorized, patients, reply, route, text



@route('GET', 'Patient/check-bracelet/(?P<id>[^/]*)')
@authorized
def check_bracelet(request, patient):
    bracelet_id = request.match.group('id')
    if bracelet_id not in DATA['bracelets']:
        return reply(False, text(patient, 'This bracelet is not known', 'هذا السوار غير معروف'))
    if any(other is not patient and other.get('bracelet_id') == bracelet_id for other in patients.values()):
        return reply(False, text(patient, 'This bracelet belongs to another patient', 'هذا السوار مسجل لمريض آخر'))
    return reply(True, text(patient, 'The bracelet is valid', 'السوار صالح'))


@route('POST', 'patient/violation')
@authorized
def violation(request, patient):
    violations = patient.setdefault('violations', [])
    violations.append({'bracelet_id': request.body.get('bracelet_id'), 'time': time.strftime('%Y-%m-%d %H:%M:%S')})
    return reply(True, text(patient, 'Violation recorded', 'تم تسجيل المخالفة'),
                 {'bracelet_id': violations[-1]['bracelet_id'], 'violations': len(violations)})
