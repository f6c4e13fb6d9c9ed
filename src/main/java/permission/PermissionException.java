package permission;

/**
 * Thrown when a permission list names something that is not an Android permission.
 */
public class PermissionException extends RuntimeException {

    public PermissionException(String message) {
        super(message);
    }
}
