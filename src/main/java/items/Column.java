package items;

/**
 * A cursor column: its name and its index in the cursor (-1 when the cursor lacks it).
 */
public class Column {
    public String name;
    public int index;
}
