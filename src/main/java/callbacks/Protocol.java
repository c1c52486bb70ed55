/*
 * Enum with two constants, HTTP and HTTPS, carrying no data.
 */
package callbacks;

public enum Protocol {

    HTTP,

    HTTPS;

    Protocol() {

    }
}
