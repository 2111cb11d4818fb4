package de.blinkt.openvpn.model;

/** The current notices: a general one for the banner and an emergent one for a dialog. */
public class MessageContainerDto {
    private MessageDTO general;
    private MessageDTO emergent;

    public MessageDTO getGeneral() {
        return general;
    }

    public MessageDTO getEmergent() {
        return emergent;
    }
}
