package app.grid;

import app.model.MonthModel;

/**
 * The grid screen's state that DataLoadTask kind 3 fills: the model it built last.
 */
public class GridState {
    public MonthModel model;
}
