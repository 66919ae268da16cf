/* Stand-in for the web-bridge library (no registry serves it): receives what a page's JavaScript
 * function returned. */
package wendu.dsbridge;

public interface OnReturnValue<T> {

    void a(T value);
}
