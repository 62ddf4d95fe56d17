"""Backend stand-in: appointments, clinics and the risk assessment."""
