"""Backend stand-in: the patient's contacts."""
