/*
 * Holds three values for a device: an identifier string, a notification token string and an
 * integer type, all read and replaced through plain getters and setters. Patient keeps one of
 * these in its deviceInformation field.
 */
package com.valdetro.home.global;

public class DeviceInformation {
    String identifier;
    String notification_token;
    int device_type;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getNotification_token() {
        return notification_token;
    }

    public void setNotification_token(String notification_token) {
        this.notification_token = notification_token;
    }

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    /**
     * Declaring this constructor removes the implicit no-argument one, so every instance starts
     * with all three values supplied by the caller.
     */
    public DeviceInformation(String identifier, String notification_token, int device_type) {
        this.identifier = identifier;
        this.notification_token = notification_token;
        this.device_type = device_type;
    }


}
