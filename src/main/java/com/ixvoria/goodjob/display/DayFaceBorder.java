/*
 * Builds one opaque white quad the width of a day, hanging from y = 0 down to minus the border
 * height at z = 0, textured over the full UV range.
 */
package com.ixvoria.goodjob.display;

import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;

import fr.arnaudguyon.smartgl.opengl.ColorList;
import fr.arnaudguyon.smartgl.opengl.UVList;
import fr.arnaudguyon.smartgl.opengl.VertexList;

class DayFaceBorder extends DayFace {

    DayFaceBorder(ViewLevelManager viewLevelManager) {
        super(viewLevelManager);
        // Runs after super so the width and height getters already hold the manager's sizes.
        createLists();
    }

    @Override
    VertexList createVertexList() {
        float x0 = getBorderStart();
        float x1 = getBorderStart() + getDayWidth();
        float y0 = -getBorderHeight();
        float y1 = 0;

        float z = 0;
        VertexList vertexList = new VertexList();
        // Vertex 0 is bottom-right, 1 bottom-left, 2 top-right and 3 top-left, which is what
        // DayFace's corner getters read.
        vertexList.init(4);
        // Triangle_Strip order
        vertexList.add(x1, y0, z);
        vertexList.add(x0, y0, z);
        vertexList.add(x1, y1, z);
        vertexList.add(x0, y1, z);
        vertexList.finalizeBuffer();
        return vertexList;
    }

    @Override
    UVList createUVList() {
        UVList uvList = new UVList();
        // v is 0 at the top edge and 1 at the bottom, matching the vertex order one for one.
        uvList.init(4);
        // Triangle_Strip order
        uvList.add(1, 1);
        uvList.add(0, 1);
        uvList.add(1, 0);
        uvList.add(0, 0);
        uvList.finalizeBuffer();
        return uvList;
    }

    @Override
    ColorList createColorList() {
        ColorList colorList = new ColorList();
        colorList.init(4);
        colorList.add(1, 1, 1, 1);
        colorList.add(1, 1, 1, 1);
        colorList.add(1, 1, 1, 1);
        colorList.add(1, 1, 1, 1);
        colorList.finalizeBuffer();
        return colorList;
    }

}
