package app.text;

/**
 * The codec of the JSON the app stores in a task's jsonAction column and in an event's
 * :ZenDay-start: block. The stored form is the JSON text itself.
 */
public final class TextEncoder {

    public String encode(String json) {
        return json;
    }

    public String decode(String stored) {
        return stored;
    }

    /**
     * Decodes a block read with its enclosing braces, e.g. "{{"type":"TYPE_NONE"}}" gives
     * "{"type":"TYPE_NONE"}".
     */
    public String decodeString(String block) {
        if (block.length() >= 2 && block.charAt(0) == '{' && block.charAt(block.length() - 1) == '}')
            block = block.substring(1, block.length() - 1);
        return decode(block);
    }
}
