"""Backend stand-in: the dashboard, the daily survey, SOS and the location updates."""
