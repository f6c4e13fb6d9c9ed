/*
 * Drives the main OpenGL view. It builds nine render passes with their shaders when the surface is
 * created, and reads the texture size limit and rebuilds the 3D projection when the surface size
 * changes. It draws only while in the ACTIVE state, which acquireResources switches on, so frames
 * are skipped until that call. Callers address a pass by its RP_ index, which getRenderPass maps
 * to the matching field. The passes exist only after onSurfaceCreated has run.
 */
package com.ixvoria.zime;

import android.content.Context;
import android.opengl.Matrix;

import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.display.ShaderTextureColor;
import com.ixvoria.goodjob.display.textures.TextureManager;

import fr.arnaudguyon.smartgl.opengl.RenderObject;
import fr.arnaudguyon.smartgl.opengl.RenderPass;
import fr.arnaudguyon.smartgl.opengl.ShaderColor;
import fr.arnaudguyon.smartgl.opengl.ShaderTexture;
import fr.arnaudguyon.smartgl.opengl.ShaderTextureFade;
import fr.arnaudguyon.smartgl.opengl.SmartGLRenderer;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ZimeRenderer extends SmartGLRenderer {

	/**
	 * The RP_ values are lookup keys, not draw order. onSurfaceCreated sets the order, in which
	 * the year pass (8) comes right after the background and the task line pass (2) follows the
	 * second 2D text pass (6).
	 */
	static final int RP_Background = 0;
	public static final int RP_3DObjectsP1 = 1;	// First Pass for 3D objects
	static final int RP_TaskLine = 2;	// Renderpass for TaskLine
	public static final int RP_2DTexts = 3;		// 2D Textures
	public static final int RP_3DMasks = 4;		// 3D Masks
	public static final int RP_3DObjectsP2 = 5;	// Second Pass for 3D objects
	public static final int RP_2DTextsP2 = 6;		// 2D Textures
	public static final int RP_Hud = 7;
	static final int RP_Year = 8;

	// FPS Count
	private final int mFpsSometimes = 0;
	private final float mFpsAverage = 0.0f;
	private final float mFpsMin = 100;
	private final float mFpsMax = 0;
	
	private RenderPass mRenderPassBackground;
	private RenderPass mRenderPassYear;
	private RenderPass mRenderPass3DObjectsP1;
	private RenderPass mRenderPass2DTexts;
	private RenderPass mRenderPassTaskLine;
	private RenderPass mRenderPass3DMasks;
	private RenderPass mRenderPass3DObjectsP2;
	private RenderPass mRenderPass2DTextsP2;
	private RenderPass mRenderPassHud;
	
	private ZimeView mView;
	/**
	 * This default holds until onSurfaceChanged reads the GL limit, which is capped at 2048.
	 */
	private int mMaxTextureSize = 512;

	/**
	 * The renderer starts IDLE, so onDrawFrame draws nothing until acquireResources runs.
	 */
	private RendererState mRendererState = RendererState.IDLE;
	
	public ZimeRenderer(Context context) {
		super (context);

		if (Debug.isLoggableDebug(Debug.LogType.ACTIVITY)) {
			Debug.log(Debug.LogType.ACTIVITY, "Renderer constructor " + this);
		}
	}
	
	public int getMaxTextureSize() {
		return mMaxTextureSize;
	}
	
	/**
	 * An unknown index fails the debug assertion and falls back to the first 3D pass.
	 */
	public RenderPass getRenderPass(int index) {
		switch(index) {
			case RP_TaskLine : return mRenderPassTaskLine;
			case RP_3DObjectsP1 : return mRenderPass3DObjectsP1;
			case RP_2DTexts : return mRenderPass2DTexts;
			case RP_Background : return mRenderPassBackground;
			case RP_3DMasks : return mRenderPass3DMasks;
			case RP_3DObjectsP2 : return mRenderPass3DObjectsP2;
			case RP_2DTextsP2 : return mRenderPass2DTextsP2;
			case RP_Hud : return mRenderPassHud;
			case RP_Year : return mRenderPassYear;
		}
		Debug.assertTrue(false);	// Should not be here
		return mRenderPass3DObjectsP1;
	}
	
	public void setView(ZimeView view) {
		mView = view;
	}

	public ZimeView getView() {
		return mView;
	}

	void acquireResources() {
		if (Debug.isLoggableDebug(Debug.LogType.ACTIVITY)) {
			Debug.log(Debug.LogType.ACTIVITY, "Renderer acquireResources " + this);
		}
		mRendererState = RendererState.ACTIVE;
	}
	
	void releaseResources() {
		if (Debug.isLoggableDebug(Debug.LogType.ACTIVITY)) {
			Debug.log(Debug.LogType.ACTIVITY, "Renderer.releaseResources Begin " + this);
		}

		if (Debug.isLoggableDebug(Debug.LogType.ACTIVITY)) {
			Debug.log(Debug.LogType.ACTIVITY, "Renderer.releaseResources End " + this);
		}
		
	}
	
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// Locking on the renderer keeps the state check and the frame draw together, so other code
		// synchronized on this renderer waits for a whole frame.
		synchronized (this) {
			switch (mRendererState) {
			
				case ACTIVE:
					super.onDrawFrame(gl);
					TextureManager.getInstance().handleGeneratedTextures(false);	// Do this AFTER drawFrame
					break;

				case IDLE:
					break;
			}
		}
	
	}
	

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (Debug.isLoggableDebug(Debug.LogType.ACTIVITY)) {
			Debug.log(Debug.LogType.ACTIVITY, "Renderer onSurfaceChanged " + width + "x" + height + " " + this);
		}
		super.onSurfaceChanged(gl, width, height);
		Debug.setThreadId(Debug.ThreadName.OPENGL);

		if ((mRendererState == RendererState.IDLE) || (mRendererState == RendererState.ACTIVE)) {
			int[] maxTextureSizes = new int[1];
			// Reads GL_MAX_TEXTURE_SIZE into a one-element array. A reported 4096 is stored as
			// 2048, while 1024 is kept.
			gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxTextureSizes, 0);
			mMaxTextureSize = maxTextureSizes[0];

			if (mMaxTextureSize > 2048) {
				mMaxTextureSize = 2048;
			}
			
			// Runs after super.onSurfaceChanged and reads getWidth and getHeight for the aspect
			// ratio. After it, the display variables are updated and the view is told the renderer
			// is ready at the new size.
			recomputeProj3DMatrix();
			
			DisplayHelper.updateVariables(gl, width, height);

			mView.onRendererReady(width, height);
		}
	}

	/**
	 * Fills the array returned by getProjection3DMatrix with a frustum from near 0.1 to far 100.
	 * Its half-width is fW and its half-height is fW divided by the width/height ratio. At
	 * 1080x1920 the ratio is 0.5625, so fH is about 0.0443 against an fW of about 0.0249. rotateM
	 * and translateM each post-multiply, so the translation is applied in the rotated frame.
	 */
	private void recomputeProj3DMatrix() {
		float [] proj3DMatrix = getProjection3DMatrix();
        final float fW = (float) Math.tan(0.24434609527920614) * 0.1f;				// tan(14°) * 0.1
        final float fH = fW / ((float)getWidth() / getHeight());
        final float fN = 0.1f;
        final float fF = 100.0f;
        Matrix.frustumM(proj3DMatrix, 0, -fW, fW, -fH, fH, fN, fF);

        Matrix.rotateM(proj3DMatrix, 0, 80.0f, 1.0f, 0.0f, 0.0f);	// Just setup angle look from top to front
        Matrix.translateM(proj3DMatrix, 0, 0.0f, -4.67f, 0.83f);
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (Debug.isLoggableDebug(Debug.LogType.ACTIVITY)) {
			Debug.log(Debug.LogType.ACTIVITY, "Renderer.onSurfaceCreated " + this);
		}
		super.onSurfaceCreated(gl, config);
		
		Debug.setThreadId(Debug.ThreadName.OPENGL);
		
		// One instance of each shader is shared by every pass that uses it. The plain texture
		// shader, for instance, serves six passes.
		ShaderColor shader2d = new ShaderColor();
		ShaderTexture shaderTexture = new ShaderTexture();
		ShaderTextureColor shaderTextureColor = new ShaderTextureColor();
		ShaderTextureFade shaderTextureFade = new ShaderTextureFade();
		
		mRenderPassBackground = new RenderPass();
		mRenderPassBackground.setShader(shaderTexture);
		
		mRenderPassYear = new RenderPass();
		mRenderPassYear.setShader(shaderTextureFade);
		
		// Only the first 3D pass is built with the two-boolean constructor. Every other pass uses
		// the no-argument one.
		mRenderPass3DObjectsP1 = new RenderPass(true, true);
		mRenderPass3DObjectsP1.setShader(shaderTexture);
		
		mRenderPassTaskLine = new RenderPass();
		mRenderPassTaskLine.setShader(shader2d);
		
		mRenderPass2DTexts = new RenderPass();
		mRenderPass2DTexts.setShader(shaderTexture);

		mRenderPass3DMasks = new RenderPass();
		mRenderPass3DMasks.setShader(shaderTexture);
		
		mRenderPass3DObjectsP2 = new RenderPass();
		mRenderPass3DObjectsP2.setShader(shaderTexture);
		
		mRenderPass2DTextsP2 = new RenderPass();
		mRenderPass2DTextsP2.setShader(shaderTexture);
		
		mRenderPassHud = new RenderPass();
		mRenderPassHud.setShader(shaderTextureColor);
		
		// The order of this vector, not the RP_ numbers, is the sequence handed to
		// setRenderPasses.
		Vector<RenderPass> vRenderPass = new Vector<RenderPass>();
		vRenderPass.add(mRenderPassBackground);
		vRenderPass.add(mRenderPassYear);
		vRenderPass.add(mRenderPass3DObjectsP1);
		vRenderPass.add(mRenderPass2DTexts);
		vRenderPass.add(mRenderPass3DMasks);
		vRenderPass.add(mRenderPass3DObjectsP2);
		vRenderPass.add(mRenderPass2DTextsP2);
		vRenderPass.add(mRenderPassTaskLine);
		vRenderPass.add(mRenderPassHud);
		setRenderPasses(vRenderPass);		

	}
	
	public Vector<RenderObject> getRenderObjects(int nRP) {
		RenderPass renderPass = getRenderPass(nRP);
		Vector<RenderObject> vRenderObjects = renderPass.getRenderObjects();
		return vRenderObjects;
	}

	/**
	 * Valid only after onSurfaceCreated. Before that, the pass fields are null and
	 * getRenderObjects on them throws a NullPointerException.
	 */
	public void addObject(int nRP, RenderObject object) {
		RenderPass renderPass = getRenderPass(nRP);
		Vector<RenderObject> vRenderObjects = renderPass.getRenderObjects();
		vRenderObjects.add(object);
	}

	
	@Override
	protected void onPreRender(GL10 gl) {
		super.onPreRender(gl);
		// Rebuilding before each frame keeps the projection in step with the current width and
		// height.
		recomputeProj3DMatrix();
	}
	

	
	@Override
	protected void finalize() throws Throwable {
		if (Debug.isLoggableDebug(Debug.LogType.ACTIVITY)) {
			Debug.log(Debug.LogType.ACTIVITY, "Renderer.Finalize " + this);
		}
		super.finalize();
	}
	
	private enum RendererState {
		IDLE,
		ACTIVE
	}
}
