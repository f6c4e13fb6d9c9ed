/*
 * Represents one solver equation, printed as pivot variable = constantValue plus the coefficients
 * held in an ArrayLinkedVariables. The create methods fill coefficients for inequality rows.
 * pickPivot chooses a variable among the negative coefficients, and setPivot solves the row for a
 * given variable. addRow and removeSingleVariable substitute another row or a known value into
 * this one. When no coefficients remain, they mark the row simple and set the ViewUpdateRunnable's
 * finished flag.
 */
package app.solver;

import app.edit.EditHost;

import java.util.ArrayList;

public class LinearRow {
    public EventFace variable = null;
    public float constantValue = 0.0f;
    public final ArrayList list = new ArrayList();
    public boolean isSimple = false;
    public final ArrayLinkedVariables variables;

    public LinearRow(EditHost editHost) {
        this.variables = new ArrayLinkedVariables(this, editHost);
    }

    /**
     * Adds two fresh slack variables from the runnable with coefficients +1 and -1.
     */
    public final void initSlack(ViewUpdateRunnable viewUpdateRunnable, int i) {
        EventFace variable1 = viewUpdateRunnable.createSlackVariable(i);
        this.variables.put(variable1, 1.0f);
        EventFace variable2 = viewUpdateRunnable.createSlackVariable(i);
        this.variables.put(variable2, -1.0f);
    }

    /**
     * A negative i is made positive and flips every sign. For i = -5, constantValue becomes 5 and
     * the coefficients are A +1, B -1, C -1. For i = 0, constantValue is left unchanged and the
     * coefficients are A -1, B +1, C +1.
     */
    public final void createRowGreaterThan(EventFace variableA, EventFace variableB, EventFace variableC, int i) {
        int i2 = 0;
        if (i != 0) {
            if (i < 0) {
                i = i * -1;
                i2 = 1;
            }
            this.constantValue = i;
        }
        if (i2 == 0) {
            this.variables.put(variableA, -1.0f);
            this.variables.put(variableB, 1.0f);
            this.variables.put(variableC, 1.0f);
            return;
        }
        this.variables.put(variableA, 1.0f);
        this.variables.put(variableB, -1.0f);
        this.variables.put(variableC, -1.0f);
    }

    /**
     * Same sign handling as createRowGreaterThan, except that C's coefficient has the opposite
     * sign.
     */
    public final void createRowLowerThan(EventFace variableA, EventFace variableB, EventFace variableC, int i) {
        int i2 = 0;
        if (i != 0) {
            if (i < 0) {
                i = i * -1;
                i2 = 1;
            }
            this.constantValue = i;
        }
        if (i2 == 0) {
            this.variables.put(variableA, -1.0f);
            this.variables.put(variableB, 1.0f);
            this.variables.put(variableC, -1.0f);
            return;
        }
        this.variables.put(variableA, 1.0f);
        this.variables.put(variableB, -1.0f);
        this.variables.put(variableC, 1.0f);
    }

    public EventFace getPivotCandidate(boolean[] eventFaceArr) {
        return pickPivot(eventFaceArr, null);
    }

    public boolean isEmpty() {
        return this.variable == null && this.constantValue == 0.0f && this.variables.size() == 0;
    }

    /**
     * Scans coefficients in chain order and keeps the variable of type 3 or 4 with the most
     * negative coefficient. It skips ids flagged in the boolean array and the excluded variable,
     * and returns null if nothing qualifies. For example, eligible coefficients -1 and -3 pick the
     * -3 variable; on a tie the first one found is kept, because the comparison is strict.
     */
    public final EventFace pickPivot(boolean[] eventFaceArr, EventFace eventFace) {
        EventFace eventFace2;
        int size = this.variables.size();
        EventFace eventFace3 = null;
        float f = 0.0f;
        int i = 0;
        while (i < size) {
            float valueAt = this.variables.getValueAt(i);
            if (valueAt < 0.0f) {
                EventFace variable = this.variables.getVariable(i);
                if ((eventFaceArr != null && eventFaceArr[variable.id]) || variable == eventFace || !((variable.type == 3 || variable.type == 4) && valueAt < f)) {
                    eventFace2 = eventFace3;
                } else {
                    f = valueAt;
                    eventFace2 = variable;
                }
            } else {
                eventFace2 = eventFace3;
            }
            i++;
            eventFace3 = eventFace2;
        }
        return eventFace3;
    }

    /**
     * Puts any previous pivot back among the coefficients with -1. It then removes the new pivot's
     * coefficient c and divides the constant and every remaining coefficient by -c, so a
     * coefficient of -2 with constant 4 gives constant 2.
     */
    public final void setPivot(EventFace eventFace) {
        if (this.variable != null) {
            this.variables.put(this.variable, -1.0f);
            this.variable.pivotIndex = -1;
            this.variable = null;
        }
        float remove = this.variables.remove(eventFace, true) * -1.0f;
        this.variable = eventFace;
        if (remove != 1.0f) {
            this.constantValue /= remove;
            ArrayLinkedVariables arrayLinkedVariables = this.variables;
            int i = arrayLinkedVariables.firstElement;
            int i2 = 0;
            while (i != -1 && i2 < arrayLinkedVariables.currentSize) {
                arrayLinkedVariables.variableValues[i] = arrayLinkedVariables.variableValues[i] / remove;
                i = arrayLinkedVariables.linkedIndices[i];
                i2++;
            }
        }
    }

    /**
     * Acts only on restricted variables: it folds multiplier times the variable's coefficient into
     * the constant and then drops the coefficient.
     */
    public final void removeSingleVariable(ViewUpdateRunnable viewUpdateRunnable, EventFace eventFace, boolean z) {
        if (eventFace.isRestricted) {
            this.constantValue += eventFace.multiplier * this.variables.getVariableValue(eventFace);
            this.variables.remove(eventFace, z);
            if (z) {
                eventFace.removeFromRow(this);
            }
            if (this.variables.size() == 0) {
                this.isSimple = true;
                viewUpdateRunnable.finished = true;
            }
        }
    }

    /**
     * Substitutes another row into this one. It takes this row's coefficient k on the other row's
     * pivot, removes it, then adds k times each of the other row's coefficients and k times its
     * constant. For example, k = 2 and x = 3 + y contribute +2 y and +6 to the constant.
     */
    public void addRow(ViewUpdateRunnable viewUpdateRunnable, LinearRow linearRow, boolean z) {
        float variableValue = this.variables.getVariableValue(linearRow.variable);
        this.variables.remove(linearRow.variable, z);
        boolean z2 = z;
        ArrayLinkedVariables arrayLinkedVariables = linearRow.variables;
        int size = arrayLinkedVariables.size();
        for (int i = 0; i < size; i++) {
            EventFace variable = arrayLinkedVariables.getVariable(i);
            float variableValue2 = arrayLinkedVariables.getVariableValue(variable);
            this.variables.add(variable, variableValue2 * variableValue, z2);
        }
        this.constantValue += linearRow.constantValue * variableValue;
        if (z2) {
            linearRow.variable.removeFromRow(this);
        }
        // Only a row that already has a pivot variable is marked simple.
        if (this.variable != null && this.variables.size() == 0) {
            this.isSimple = true;
            viewUpdateRunnable.finished = true;
        }
    }

    /**
     * Produces text such as "x = 3.0 + y - 2.0 z": a coefficient of 1 omits the number, and "0.0"
     * is printed when there is neither a constant nor any term.
     */
    @Override // java.lang.Object
    public String toString() {
        String append = ((this.variable == null ? "0" : "" + this.variable) + " = ");
        int i = 0;
        if (this.constantValue != 0.0f) {
            append += this.constantValue;
            i = 1;
        }
        int size = this.variables.size();
        for (int i2 = 0; i2 < size; i2++) {
            float f = this.variables.getValueAt(i2);
            if (f != 0.0f) {
                EventFace eventFace = this.variables.getVariable(i2);
                if (eventFace != null) {
                    String str = eventFace.toString();
                    if (i == 0) {
                        if (f < 0.0f) {
                            append += "- ";
                            f *= -1.0f;
                        }
                    } else if (f > 0.0f) {
                        append += " + ";
                    } else {
                        append += " - ";
                        f *= -1.0f;
                    }
                    append = f == 1.0f ? append + str : append + f + " " + str;
                    i = 1;
                }
            }
        }
        if (i == 0) {
            append += "0.0";
        }
        return append;
    }
}
