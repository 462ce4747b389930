/*
 * Empty generic marker interface; it declares no members.
 */
package app.socket.protocol;

public interface PayloadMarker<T> {

}
