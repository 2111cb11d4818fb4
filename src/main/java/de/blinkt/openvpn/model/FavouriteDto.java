package de.blinkt.openvpn.model;

/** Body of the favourite add/remove calls. */
public class FavouriteDto {
    private final int id;

    public FavouriteDto(int id) {
        this.id = id;
    }
}
