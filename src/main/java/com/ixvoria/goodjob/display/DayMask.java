/*
 * Draws two shadow mask faces over a day, using top and bottom shadow textures from the view's
 * texture loader. When the view or its loader is null, no faces are added and update loops over
 * nothing. update sizes the first face with (1, 1 - begin) and the second with (height, 0),
 * relying on the faces staying in the order they were added. getProgramIndex returns shader
 * program 0 for every face.
 */
package com.ixvoria.goodjob.display;

import com.ixvoria.goodjob.calendar.DayInfos;
import com.ixvoria.goodjob.display.textures.TextureLoader;
import com.ixvoria.zime.ZimeView;

import fr.arnaudguyon.smartgl.opengl.Face3D;
import fr.arnaudguyon.smartgl.opengl.Object3D;
import fr.arnaudguyon.smartgl.opengl.Texture;

import java.util.Vector;

public class DayMask extends Object3D
{
	public DayMask(ZimeView ctx)
	{
		super(4);

		TextureLoader loader = (ctx != null) ? ctx.getTextureLoader() : null;

		if (loader != null)
		{
			Texture tex1 = loader.getTexture(TextureLoader.TextureItem.MaskShadowTop);
			Texture tex2 = loader.getTexture(TextureLoader.TextureItem.MaskShadowBottom);

			DayFaceMask face1 = new DayFaceMask(tex1);
			DayFaceMask face2 = new DayFaceMask(tex2);

			addFace(face1);
			addFace(face2);
		}
	}

	public void update(DayInfos loader, Day3D day, float begin, float height)
	{
		Vector<Face3D> faces = getFaces();
		for (int i = 0; i < faces.size(); i++)
		{
			// Only DayFaceMask faces are ever added, so this cast holds while addFace calls stay
			// in this constructor.
			DayFaceMask face = (DayFaceMask) faces.get(i);

			if (i == 0)
			{
				face.update(day, 1, 1 - begin);
			}
			else
			{
				face.update(day, height, 0);
			}
		}
	}
	

	public int getProgramIndex(Face3D face)
	{
		return 0;
	}
}
