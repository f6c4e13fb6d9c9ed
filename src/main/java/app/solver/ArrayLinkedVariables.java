/*
 * Stores the nonzero coefficients of one solver row as a linked list kept in three parallel
 * arrays: a slot holds a variable id, its coefficient and the index of the next slot, with -1
 * ending the chain. A new entry is linked in after the last visited node whose id is lower than
 * its own. put sets a coefficient, add accumulates into one and unlinks it when it reaches zero,
 * and remove unlinks and returns it. Each of these keeps the variable's reference count and row
 * membership in step. Variable objects are looked up by id in the variables array of the shared
 * EditHost.
 */
package app.solver;

import app.edit.EditHost;

import java.util.Arrays;

public final class ArrayLinkedVariables {
    public final LinearRow row;
    public final EditHost cache;
    /**
     * Number of linked entries; every traversal also stops after this many steps.
     */
    public int currentSize = 0;
    /**
     * Capacity of the three parallel arrays, starting at 8 and doubled when no free slot is found.
     */
    public int arrayLength;
    public int[] sortedVariableIds;
    public int[] linkedIndices;
    public float[] variableValues;
    /**
     * Slot index of the chain head, or -1 when the list is empty.
     */
    public int firstElement = -1;
    /**
     * Highest slot handed out while slots are filled in order; once isFull is set it instead names
     * a freed slot to try first.
     */
    public int lastElement = -1;
    /**
     * Set once in-order filling reaches the end of the arrays, which switches slot choice to
     * reusing slots whose id is -1.
     */
    public boolean isFull = false;

    public ArrayLinkedVariables(LinearRow row, EditHost constraintWidgetContainer) {
        this.arrayLength = 8;
        this.sortedVariableIds = new int[arrayLength];
        this.linkedIndices = new int[arrayLength];
        this.variableValues = new float[arrayLength];
        this.row = row;
        this.cache = constraintWidgetContainer;
    }

    /**
     * Adds value to the variable's coefficient, and values within 0.001 of zero are ignored. When
     * the sum falls within 0.001 of zero the entry is unlinked, and z decides whether the variable
     * is also taken off the row.
     */
    public final void add(EventFace variable, float value, boolean z) {
        if (value > -0.001f && value < 0.001f) {
            // pass
        } else if (this.firstElement == -1) {
            // An empty list always starts its chain at slot 0.
            this.firstElement = 0;
            this.variableValues[this.firstElement] = value;
            this.sortedVariableIds[this.firstElement] = variable.id;
            this.linkedIndices[this.firstElement] = -1;
            variable.references++;
            variable.addToRow(this.row);
            this.currentSize++;
            if (!this.isFull) {
                this.lastElement++;
                if (this.lastElement >= this.sortedVariableIds.length) {
                    this.isFull = true;
                    this.lastElement = this.sortedVariableIds.length - 1;
                }
            }
        } else {
            // Walks the chain looking for the id, while previous records the insertion point in
            // case the id is absent.
            int current = this.firstElement;
            int previous = -1;
            for (int i = 0; current != -1 && i < this.currentSize; i++) {
                if (this.sortedVariableIds[current] == variable.id) {
                    float[] fArr = this.variableValues;
                    fArr[current] = fArr[current] + value;
                    // Snaps tiny sums to exactly zero; for example 0.5 plus -0.4996 gives 0.0004,
                    // which becomes 0 and unlinks the entry.
                    if (this.variableValues[current] > -0.001f &&
                            this.variableValues[current] < 0.001f) {
                        this.variableValues[current] = 0.0f;
                    }
                    if (this.variableValues[current] == 0.0f) {
                        if (current == this.firstElement) {
                            this.firstElement = this.linkedIndices[current];
                        } else {
                            this.linkedIndices[previous] = this.linkedIndices[current];
                        }
                        if (z) {
                            variable.removeFromRow(this.row);
                        }
                        // When the arrays are full, the unlinked slot becomes the first candidate
                        // for the next insertion.
                        if (this.isFull) {
                            this.lastElement = current;
                        }
                        variable.references--;
                        this.currentSize--;
                        return;
                    }
                    return;
                }
                if (this.sortedVariableIds[current] < variable.id) {
                    previous = current;
                }
                current = this.linkedIndices[current];
            }

            // Picks a slot: normally the next one in order. When full, lastElement is reused only
            // if its id is -1; otherwise the array length is used to mean no slot was found.
            int some = this.lastElement + 1;
            if (this.isFull) {
                some = this.sortedVariableIds[this.lastElement] == -1 ?
                        this.lastElement : this.sortedVariableIds.length;
            }
            // If no slot was found but fewer entries exist than slots, the first slot with id -1
            // is taken instead.
            if (some >= this.sortedVariableIds.length && this.currentSize < this.sortedVariableIds.length) {
                int i3 = 0;
                while (true) {
                    if (i3 >= this.sortedVariableIds.length) {
                        break;
                    } else if (this.sortedVariableIds[i3] == -1) {
                        some = i3;
                        break;
                    } else {
                        i3++;
                    }
                }
            }

            // With no free slot, capacity doubles and the first new slot is used; for example with
            // all 8 slots taken the arrays grow to 16, the entry goes into slot 8, and lastElement
            // moves from 7 to 8.
            if (some >= this.sortedVariableIds.length) {
                some = this.sortedVariableIds.length;
                this.arrayLength *= 2;
                this.isFull = false;
                this.lastElement = some - 1;
                this.variableValues = Arrays.copyOf(this.variableValues, this.arrayLength);
                this.sortedVariableIds = Arrays.copyOf(this.sortedVariableIds, this.arrayLength);
                this.linkedIndices = Arrays.copyOf(this.linkedIndices, this.arrayLength);
            }

            this.sortedVariableIds[some] = variable.id;
            this.variableValues[some] = value;
            // Links the new slot after previous, or makes it the new head when every existing id
            // is higher.
            if (previous != -1) {
                this.linkedIndices[some] = this.linkedIndices[previous];
                this.linkedIndices[previous] = some;
            } else {
                this.linkedIndices[some] = this.firstElement;
                this.firstElement = some;
            }
            variable.references++;
            variable.addToRow(this.row);
            this.currentSize++;
            if (!this.isFull) {
                this.lastElement++;
            }
            if (this.lastElement >= this.sortedVariableIds.length) {
                this.isFull = true;
                this.lastElement = this.sortedVariableIds.length - 1;
            }
        }
    }

    /**
     * Detaches the row from each linked variable found through the cache, then resets the head,
     * size and fill markers; the array contents are left as they were.
     */
    public final void clear() {
        int current = this.firstElement;
        for (int i = 0; current != -1 && i < this.currentSize; i++) {
            EventFace variable =
                    ((EventFace[]) this.cache.variables)[this.sortedVariableIds[current]];
            if (variable != null) {
                variable.removeFromRow(this.row);
            }
            current = this.linkedIndices[current];
        }
        this.firstElement = -1;
        this.lastElement = -1;
        this.isFull = false;
        this.currentSize = 0;
    }

    /**
     * Linear search by id in chain order; returns 0 when the variable has no entry.
     */
    public final float getVariableValue(EventFace variable) {
        int current = this.firstElement;
        int i = 0;
        while (current != -1 && i < this.currentSize) {
            if (this.sortedVariableIds[current] == variable.id) {
                return this.variableValues[current];
            }
            current = this.linkedIndices[current];
            i++;
        }
        return 0.0f;
    }

    public final int size() {
        return this.currentSize;
    }

    /**
     * Returns the variable at chain position i, resolving its id through the cache's variables
     * array, or null when i is past the end.
     */
    public final EventFace getVariable(int i) {
        int current = this.firstElement;
        int i2 = 0;
        while (current != -1 && i2 < this.currentSize) {
            if (i2 == i) {
                return ((EventFace[]) this.cache.variables)[this.sortedVariableIds[current]];
            }
            current = this.linkedIndices[current];
            i2++;
        }
        return null;
    }

    /**
     * Returns the coefficient at chain position i, or 0 when i is past the end.
     */
    public final float getValueAt(int i) {
        int current = this.firstElement;
        int i2 = 0;
        while (current != -1 && i2 < this.currentSize) {
            if (i2 == i) {
                return this.variableValues[current];
            }
            current = this.linkedIndices[current];
            i2++;
        }
        return 0.0f;
    }

    /**
     * Sets the coefficient outright. Zero removes the variable and takes it off the row. An
     * existing entry is simply overwritten, with no change to references or row membership.
     */
    public final void put(EventFace variable, float f) {
        if (f == 0.0f) {
            remove(variable, true);
        } else if (this.firstElement == -1) {
            this.firstElement = 0;
            this.variableValues[this.firstElement] = f;
            this.sortedVariableIds[this.firstElement] = variable.id;
            this.linkedIndices[this.firstElement] = -1;
            variable.references++;
            variable.addToRow(this.row);
            this.currentSize++;
            if (!this.isFull) {
                this.lastElement++;
                if (this.lastElement >= this.sortedVariableIds.length) {
                    this.isFull = true;
                    this.lastElement = this.sortedVariableIds.length - 1;
                }
            }
        } else {
            int current = this.firstElement;
            int previous = -1;
            for (int i = 0; current != -1 && i < this.currentSize; i++) {
                if (this.sortedVariableIds[current] == variable.id) {
                    this.variableValues[current] = f;
                    return;
                }
                if (this.sortedVariableIds[current] < variable.id) {
                    previous = current;
                }
                current = this.linkedIndices[current];
            }
            int some = this.lastElement + 1;
            if (this.isFull) {
                some = this.sortedVariableIds[this.lastElement] == -1 ?
                        this.lastElement : this.sortedVariableIds.length;
            }
            if (some >= this.sortedVariableIds.length && this.currentSize < this.sortedVariableIds.length) {
                int i3 = 0;
                while (true) {
                    if (i3 >= this.sortedVariableIds.length) {
                        break;
                    } else if (this.sortedVariableIds[i3] == -1) {
                        some = i3;
                        break;
                    } else {
                        i3++;
                    }
                }
            }
            if (some >= this.sortedVariableIds.length) {
                some = this.sortedVariableIds.length;
                this.arrayLength *= 2;
                this.isFull = false;
                this.lastElement = some - 1;
                this.variableValues = Arrays.copyOf(this.variableValues, this.arrayLength);
                this.sortedVariableIds = Arrays.copyOf(this.sortedVariableIds, this.arrayLength);
                this.linkedIndices = Arrays.copyOf(this.linkedIndices, this.arrayLength);
            }
            this.sortedVariableIds[some] = variable.id;
            this.variableValues[some] = f;
            if (previous != -1) {
                this.linkedIndices[some] = this.linkedIndices[previous];
                this.linkedIndices[previous] = some;
            } else {
                this.linkedIndices[some] = this.firstElement;
                this.firstElement = some;
            }
            variable.references++;
            variable.addToRow(this.row);
            this.currentSize++;
            if (!this.isFull) {
                this.lastElement++;
            }
            // Unlike add, put also marks the arrays full as soon as the entry count reaches
            // capacity.
            if (this.currentSize >= this.sortedVariableIds.length) {
                this.isFull = true;
            }
            if (this.lastElement >= this.sortedVariableIds.length) {
                this.isFull = true;
                this.lastElement = this.sortedVariableIds.length - 1;
            }
        }
    }

    /**
     * Unlinks the variable's entry, marks its slot free with id -1, and returns its coefficient,
     * or 0 if it is absent. The value array is not cleared, which is why it can still be read
     * after the unlink.
     */
    public final float remove(EventFace variable, boolean z) {
        if (this.firstElement != -1) {
            int i = this.firstElement;
            int i2 = -1;
            for (int i3 = 0; i != -1 && i3 < this.currentSize; i3++) {
                if (this.sortedVariableIds[i] == variable.id) {
                    if (i == this.firstElement) {
                        this.firstElement = this.linkedIndices[i];
                    } else {
                        this.linkedIndices[i2] = this.linkedIndices[i];
                    }
                    if (z) {
                        variable.removeFromRow(this.row);
                    }
                    variable.references--;
                    this.currentSize--;
                    this.sortedVariableIds[i] = -1;
                    if (this.isFull) {
                        this.lastElement = i;
                    }
                    return this.variableValues[i];
                }
                i2 = i;
                i = this.linkedIndices[i];
            }
        }
        return 0.0f;
    }

    /**
     * Lists the entries in chain order as " -> value : variable".
     */
    @Override // java.lang.Object
    public String toString() {
        String str = "";
        int i = this.firstElement;
        int i2 = 0;
        while (i != -1 && i2 < this.currentSize) {
            str = (((str + " -> ") + this.variableValues[i] + " : ") +
                    ((EventFace[]) this.cache.variables)[this.sortedVariableIds[i]]);
            i = this.linkedIndices[i];
            i2++;
        }
        return str;
    }
}
