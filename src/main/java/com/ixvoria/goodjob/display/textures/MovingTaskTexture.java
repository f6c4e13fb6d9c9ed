package com.ixvoria.goodjob.display.textures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ixvoria.display.Face3D;
import com.ixvoria.display.Texture;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.Recycler;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.display.DayFace;
import com.ixvoria.goodjob.display.MovingTaskBg;
import com.ixvoria.goodjob.display.Painter;
import com.ixvoria.goodjob.display.sprite.Sprite3D;
import com.ixvoria.goodjob.display.sprite.Sprite3DFace;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.goodjob.edit.MovingTask;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeRenderer;
import com.ixvoria.zime.ZimeView;

import java.util.Vector;

/**
 * One texture holding a numbered text row and a colour dot per moving task. It also builds the
 * sprite that shows each row. The bitmap is drawn on a worker thread and only uploaded in
 * bindTexture.
 */
public class MovingTaskTexture extends Texture {

	private ZimeView mView;
	private Vector<MovingTask> mMovingTasks;
	private TexturePrecalcInfo mTextureInfo;
	private Bitmap mBitmap;

	private MovingTaskTexture(ZimeView view, Vector<MovingTask> movingTasks, TexturePrecalcInfo textureInfo) {
		super(textureInfo.getWidth(), textureInfo.getHeight(), true);
		mMovingTasks = movingTasks;
		mView = view;
		mTextureInfo = textureInfo;
		draw();
	}

	public static TexturePrecalcInfo precalcTextureInfo( Context context, Vector<MovingTask> movingTasks, ViewLevelManager levelManager, ZimeRenderer renderer ) {
		TexturePrecalcInfo textureInfo = new TexturePrecalcInfo();
		Painter painterFont = new Painter();
		painterFont.useEventTitleModel( context, true, EventInfo.EventType.TASK, 1, 1, levelManager );
		Paint.FontMetricsInt fmi = painterFont.getFontMetricsInt();
		int metricsHeight = fmi.bottom - fmi.top;
		textureInfo.setFontMetricsHeight( metricsHeight );
		// Wanted height is one font line per task plus one pixel gap per task. For example, 3
		// tasks with metrics height 20 give 60 + 3 = 63.
		int textWantedHeight = movingTasks.size() * metricsHeight;
		float objectMainWidth = levelManager.getObjectMainWidth();
		int textureWantedWidth = (int) ( levelManager.getViewWidth() * ( objectMainWidth / objectMainWidth ) );
		int textureWantedHeight = textWantedHeight + movingTasks.size();
		textureInfo.setWantedSize( textureWantedWidth, textureWantedHeight );
		// Les opengl ont besoin de puissance de de 2 en taille
		final int textureWidth = TexturePrecalcInfo.getBiggerPowerOfTwo( textureWantedWidth, renderer );
		final int textureHeight = TexturePrecalcInfo.getBiggerPowerOfTwo( textureWantedHeight, renderer );
		// On ne dépasse jamais la taille demandée de trop
		float ratio = (float) textureWidth / textureWantedWidth;
		int width = textureWidth;
		if( ratio > BaseTexture.OVERSAMPLELIMIT ) {
			width = textureWidth / 2;
		}
		ratio = (float) textureHeight / textureWantedHeight;
		int height = textureHeight;
		if( ratio > BaseTexture.OVERSAMPLELIMIT ) {
			height = textureHeight / 2;
		}
		textureInfo.setSize( width, height );
		//==================================================================================
		// On recalcule les ratio d'étirement horizontal et vertical avec la taille exacte finale
		float textureWantedTextHeight = textureInfo.getWantedHeight() - ( movingTasks.size() );	// Correspond à la partie allouée au texte (pas à la case)
		float textureTextHeight = textureInfo.getHeight() - ( movingTasks.size() );				// Correspond à la partie allouée au texte (pas à la case)
		float stretchX =  (float) textureInfo.getWidth() / (float) textureInfo.getWantedWidth();
		float stretchY = (float) textureTextHeight / (float) textureWantedTextHeight;
		// X is stored relative to Y. For example, wanted width 500 in a 512 texture gives 1.024.
		// Text height 60 in 64 − 3 = 61 gives stretchY 61/60 ≈ 1.017, so the stored X is about
		// 1.007.
		textureInfo.setTextStretch( stretchX / stretchY, stretchY );
		return textureInfo;
	}

	/**
	 * The constructor draws on a new thread, and the object is not returned. It reaches the view
	 * only through notifyMovingTaskTextureFinished.
	 */
	public static void create( final ZimeView view, final Vector<MovingTask> movingTasks, final TexturePrecalcInfo textureInfo ) {
		Thread t = new Thread( new Runnable () {
			@Override
			public void run() {
				new MovingTaskTexture( view, movingTasks, textureInfo );
			}
		} );
		t.setName( "MovingTaskTexture.create" );
		t.start();
	}

	/**
	 * Permet d'imprimer la texture. A appeler dans un thread.
	 */
	private void draw() {
		ViewLevelManager viewLevelManager = mView != null ?  mView.getViewLevelManager() : null;
		// Without a view or a level manager, nothing is drawn and the view is never notified.
		if( viewLevelManager == null ) {
			return;
		}
		Context context = mView.getContext();
		// Création du bitmap
		mBitmap = Recycler.getBitmap( mWidth, mHeight );
		Canvas canvas = new Canvas( mBitmap );
		// SRC mode writes transparent pixels over whatever the bitmap holds. The default SRC_OVER
		// would leave the existing content unchanged.
		canvas.drawColor( Color.TRANSPARENT, PorterDuff.Mode.SRC );
		// Création d'un painter
		Painter painter = new Painter();
		painter.useEventTitleModel( context, true, EventInfo.EventType.TASK, 1, 1, viewLevelManager );
		// Dessin des strings
		int offsetY = 0;
		Rect wantedTextBounds = new Rect();
		Paint painterIcon = new Paint();
		painter.getTextBounds( "0", 0, "0".length(), wantedTextBounds );
		// The height of "0" is the base for the dot size and the minimum row height.
		int fontHeight = wantedTextBounds.bottom - wantedTextBounds.top;
		for( int i = 0 ; i < mMovingTasks.size() ; i++ ) {
			// Récupération du premier face et des infos
			MovingTask movingTask = mMovingTasks.get( i );
			TaskEvent taskEvent = movingTask.getTaskEvent();
			String taskEventName = taskEvent.getTitle();
			String taskEventNameWithIndex;
			// On écrit
			if( taskEventName.length() == 0 && context != null ) {
				taskEventNameWithIndex = (i+1) + ". " + context.getString( R.string.edit3d_no_title );
			} else {
				taskEventNameWithIndex = (i+1) + ". " + taskEventName;
			}
			MovingTaskBg movingTaskBg = movingTask.getMovingTaskBg();
			// Tasks without a background get no row and no sprite, and do not advance offsetY.
			if( movingTaskBg != null ) {
				DayFace movingTaskFace = (DayFace) movingTaskBg.getFaces().firstElement();
				painter.getTextBounds( taskEventNameWithIndex, 0, taskEventNameWithIndex.length(), wantedTextBounds );
				int movingTaskTextHeight = wantedTextBounds.bottom - wantedTextBounds.top;
				// On ecrit la pastille de couleur
			    float width = fontHeight * 0.33f; // rayon de la pastille
				float xRect = 0;
				painterIcon.setColor( taskEvent.getIconColor( context ) );
				// The dot is centred on half the text height in this row. Its width is scaled by
				// stretchX, its height is not.
				RectF rect = new RectF( xRect, movingTaskTextHeight/2 - width + offsetY,
						                xRect + width * mTextureInfo.getStretchX() * 2,
						                movingTaskTextHeight/2 - width + offsetY + width*2 );
				canvas.drawOval( rect, painterIcon );
				// On écrit le texte avec une marge d'une largeur par rapport à la couleur
				float xText = xRect + width * mTextureInfo.getStretchX() * 3;
				// Subtracting the bounds' left and top puts the glyph box's top-left corner at
				// (xText, offsetY).
				canvas.drawText( taskEventNameWithIndex, xText - wantedTextBounds.left, offsetY - wantedTextBounds.top, painter );
				// Création du sprite avec le même index que la texture
				Sprite3DFace dayMonthSprite = (Sprite3DFace) Pool.getObject( Sprite3DFace.class );
				// On met le centrage à 0.5, la hauteur totale
				dayMonthSprite.setCentering( Sprite3D.HorizontalAlignment.LEFT, Sprite3D.VerticalAlignment.MIDDLE );
				// La couleur done est celle de l'icône de la tâche
				int doneColor = taskEvent != null ? taskEvent.getIconColor( context ) : 0;
				dayMonthSprite.setExtraParams( painter.getOriginalColor(), doneColor, viewLevelManager.getZoomDayNameMonth(), false );
				dayMonthSprite.setPos( 0, -mHeight );
				// On prend en compte la correction d'étirement pour la taille du texte
				float stretch = 1f / mTextureInfo.getStretchX() / mTextureInfo.getStretchY();
				float stretchY = ( 1f / mTextureInfo.getStretchY() );
				dayMonthSprite.resize( (int) ( ( wantedTextBounds.right - wantedTextBounds.left + xText ) * stretch ),
						(int) ( (wantedTextBounds.bottom - wantedTextBounds.top) * stretchY ) );	// Résolution de la case
				// Le mappingRef est donné en pixel. C'est le rectangle montrant la part du sprite de dayMonth qu'il faut exactement afficher
				dayMonthSprite.setMappingRef( 0, (int) ( wantedTextBounds.right - wantedTextBounds.left + xText ),
											  offsetY, offsetY + wantedTextBounds.bottom - wantedTextBounds.top );
				// On ajoute this à la liste des faces du sprite
				float zMovingTaskTextOffsetFront = 0.03f;
				float zMovingTaskTextOffsetBack = 0.5f;
				dayMonthSprite.init( 6, movingTaskFace, zMovingTaskTextOffsetFront, zMovingTaskTextOffsetBack, 0, 0 );
				dayMonthSprite.setClampingWidth( 0.81f );
				// On assigne le sprite à la tâche de mouvement
				movingTask.setSprite( dayMonthSprite );
				// The row advances by the taller of the text and fontHeight, plus the one pixel
				// gap counted per task in precalcTextureInfo.
				if( movingTaskTextHeight > fontHeight ) {
					// Le texte est plus haut qu'une fontHeight
					offsetY += movingTaskTextHeight + 1;
				} else {
					offsetY += fontHeight + 1;
				}
			}
		}
		mView.notifyMovingTaskTextureFinished( this );
	}

	/**
	 * Uploads the bitmap, sets this texture on the first face of every task sprite, then recycles
	 * the bitmap. It cannot be re-uploaded afterwards.
	 */
	public void bindTexture() {
		createOpenGLResource( mBitmap );
		// On met la texture de chaque faces
		for( int i = 0 ; i < mMovingTasks.size() ; i++ ) {
			Sprite3DFace dayMonthSprite = mMovingTasks.get( i ).getSprite();
			if( dayMonthSprite != null ) {
				((Face3D) dayMonthSprite.getFaces().firstElement()).setTexture( this );
			}
		}
		// Suppression du bitmap
		Recycler.recycle( mBitmap );
		mBitmap = null;
	}
}
