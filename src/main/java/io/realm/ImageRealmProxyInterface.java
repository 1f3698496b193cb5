/*
 * Declares the realmGet$ and realmSet$ accessor pairs Realm uses to read and write eight stored
 * fields of an image record: imageName, index, col, row, time, moved, mode and state.
 */
package io.realm;

public interface ImageRealmProxyInterface {
    String realmGet$imageName();

    int realmGet$index();

    int realmGet$col();

    int realmGet$row();

    void realmSet$imageName(String value);

    void realmSet$index(int value);

    void realmSet$col(int value);

    void realmSet$row(int value);

    int realmGet$time();

    int realmGet$moved();

    void realmSet$time(int value);

    void realmSet$moved(int value);

    int realmGet$mode();

    void realmSet$mode(int value);

    String realmGet$state();

    void realmSet$state(String value);
}
