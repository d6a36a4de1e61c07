package com.samsung.sdraw;

import android.graphics.RectF;

import java.util.LinkedList;

/**
 * Undoable rotation of one sprite: redo calls rotateTo(angle) and undo calls rotateTo(-angle), so
 * the value given to setAngle serves both directions. If setAngle is never called, angle keeps the
 * float default 0. After rotating, each direction refreshes the stage from its stroke, image and
 * text lists and returns the sprite's bounds.
 */
public class SpriteRotateCommand implements cj
{
	protected ao stage;
	protected bl sprite;
	protected float angle;
	
	public SpriteRotateCommand(bl sprite, ao stage)
	{
		this.sprite = sprite;
		this.stage = stage;
	}
	
	@Override
	public RectF redo()
	{
		sprite.select();
		
		((bd) stage.a).a(3);
		
		sprite.rotateTo(angle);
		
		LinkedList<StrokeSprite> strokes = (LinkedList<StrokeSprite>) stage.a(StrokeSprite.class);
		LinkedList<cd> images = (LinkedList<cd>) stage.a(cd.class);
		LinkedList<TextSprite> texts = (LinkedList<TextSprite>) stage.a(TextSprite.class);
		
		stage.n();
		stage.a(2, images, sprite);
		stage.a(2, texts);
		stage.b(0);
		stage.a(0, strokes);
        stage.a(1, sprite);
		
		return sprite.getBounds();
	}
	
	@Override
	public RectF undo()
	{
		sprite.select();
		
		((bd) stage.a).a(3);
						
		// With angle 30, redo passes 30 and undo passes -30.
		sprite.rotateTo(-angle);
		
		LinkedList<StrokeSprite> strokes = (LinkedList<StrokeSprite>) stage.a(StrokeSprite.class);
		LinkedList<cd> images = (LinkedList<cd>) stage.a(cd.class);
		LinkedList<TextSprite> texts = (LinkedList<TextSprite>) stage.a(TextSprite.class);
		stage.n();
		stage.a(2, images, sprite);
		stage.a(2, texts);
		stage.b(0);
		stage.a(0, strokes);
        stage.a(1, sprite);
		
		return sprite.getBounds();
	}
	
	public void setAngle(float angle)
	{
		this.angle = angle;
	}
	
	@Override
    public StringBuilder toXML()
    {
        StringBuilder buffer = new StringBuilder();
        return buffer;
    }
}
