package com.samsung.sdraw;

import android.graphics.RectF;

import java.util.LinkedList;

/**
 * Undoable resize of one sprite: redo calls resizeTo with resizeBound and undo calls it with
 * originBound, so both rectangles must be set through the setters first. Each direction selects
 * the sprite before the cast call on stage.a, resizes, and then refreshes the stage from its
 * stroke, image and text lists. Unlike the move command, the text list is passed to the stage
 * without the sprite.
 */
public class SpriteResizeCommand implements cj
{
	protected ao stage;
	protected bl sprite;
	protected RectF originBound;
	protected RectF resizeBound;
	
	public SpriteResizeCommand(bl sprite, ao stage)
	{
		this.sprite = sprite;
		this.stage = stage;
	}
	
	@Override
	public RectF redo()
	{
		sprite.select();
		
		((bd) stage.a).a(3);
		
		sprite.resizeTo(resizeBound);
		
		LinkedList<StrokeSprite> strokes = (LinkedList<StrokeSprite>) stage.a(StrokeSprite.class);
		LinkedList<cd> images = (LinkedList<cd>) stage.a(cd.class);
		LinkedList<TextSprite> texts = (LinkedList<TextSprite>) stage.a(TextSprite.class);
		
		stage.n();
		stage.a(2, images, sprite);
		stage.a(2, texts);
		stage.b(0);
		stage.a(0, strokes);
        stage.a(1, sprite);
		
		// The result is the sprite's bounds after the resize alone.
		return sprite.getBounds();
	}
	
	@Override
	public RectF undo()
	{
		sprite.select();
		
		((bd) stage.a).a(3);
		
		sprite.resizeTo(originBound);
		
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
	
	public void setOriginBound(RectF originBound)
	{
		this.originBound = originBound;
	}
	
	public void setResizeBound(RectF resizeBound)
	{
		this.resizeBound = resizeBound;
	}
	
	@Override
    public StringBuilder toXML()
    {
        StringBuilder buffer = new StringBuilder();
        return buffer;
    }
}
