"""Backend stand-in: the bracelet."""
