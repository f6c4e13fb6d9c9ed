/*
 * Pairs a task event with its background object. The constructor sets no sprite, so getSprite
 * returns null until setSprite is called.
 */
package com.ixvoria.goodjob.edit;

import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.display.MovingTaskBg;
import com.ixvoria.goodjob.display.sprite.Sprite3DFace;

/**
 * La classe correspond a une task event défilante.
 *
 */
public class MovingTask {

	private TaskEvent mTaskEvent;
	private MovingTaskBg mBackground;
	private Sprite3DFace mSprite;

	public TaskEvent getTaskEvent() {
		return mTaskEvent;
	}

	public MovingTaskBg getMovingTaskBg() {
		return mBackground;
	}

	public Sprite3DFace getSprite() {
		return mSprite;
	}

	public MovingTask( TaskEvent taskEvent, MovingTaskBg background ) {
		mTaskEvent = taskEvent;
		mBackground = background;
	}

	public void setSprite( Sprite3DFace sprite ) {
		mSprite = sprite;
	}
}
