"""Backend stand-in: the patient's contacts (Patient/get-contacts, Patient/add-contact)."""
from server import authorized, reply, route, text



@route('GET', 'Patient/get-contacts')
@authorized
def get_contacts(request, patient):
    contacts = patient.get('contacts', [])
    if not contacts:
        # the app keeps its empty-list panel unless ok is true
        return reply(False, text(patient, 'You have no contacts yet', 'لا يوجد لديك مخالطون'))
    return reply(True, '', {'patient_contacts': contacts})


@route('POST', 'Patient/add-contact')
@authorized
def add_contact(request, patient):
    contacts = patient.setdefault('contacts', [])
    if any(contact.get('mobile_number') == request.body.get('mobile_number') for contact in contacts):
        return reply(False, text(patient, 'A contact with this mobile number is already in your list',
                                 'يوجد مخالط بهذا الرقم في قائمتك مسبقاً'))
    contact = dict(request.body, id=len(contacts) + 1)
    contacts.append(contact)
    return reply(True, text(patient, 'The contact was added', 'تمت إضافة المخالط'), contact)
