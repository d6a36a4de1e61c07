/*
 * Undoable move of one sprite on a stage. The caller must set originPoint and movePoint first,
 * since redo reads movePoint.x and undo reads originPoint.x, and a null point throws
 * NullPointerException. Both directions run the same sequence: cast call on stage.a, select and
 * move the sprite, then refresh the stage from its stroke, image and text lists.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

import java.util.LinkedList;

public class SpriteMoveCommand implements cj
{
	protected ao stage;
	protected bl sprite;
	protected ac originPoint;
	protected ac movePoint;
	
	public SpriteMoveCommand(bl sprite, ao stage)
	{
		this.sprite = sprite;
		this.stage = stage;
	}
	
	@Override
	public RectF redo()
	{
		((bd) stage.a).a(3);
		
		sprite.select();
		sprite.moveTo(movePoint.x, movePoint.y);
		
		// The three lists are fetched before stage.n() runs and are handed back to the stage after
		// it.
		LinkedList<StrokeSprite> strokes = (LinkedList<StrokeSprite>) stage.a(StrokeSprite.class);
		LinkedList<cd> images = (LinkedList<cd>) stage.a(cd.class);
		LinkedList<TextSprite> texts = (LinkedList<TextSprite>) stage.a(TextSprite.class);
		
		stage.n();
		stage.a(2, images, sprite);
        stage.a(2, texts, sprite);
		stage.b(0);
	
		stage.a(0, strokes);
        stage.a(1, sprite);
		
		// Only the sprite's bounds after the move are returned, not a union with the earlier
		// position.
		return sprite.getBounds();
	}
	
	@Override
	public RectF undo()
	{
		((bd) stage.a).a(3);
		
		sprite.select();
		sprite.moveTo(originPoint.x, originPoint.y);
		
		LinkedList<StrokeSprite> strokes = (LinkedList<StrokeSprite>) stage.a(StrokeSprite.class);
		LinkedList<cd> images = (LinkedList<cd>) stage.a(cd.class);
		LinkedList<TextSprite> texts = (LinkedList<TextSprite>) stage.a(TextSprite.class);
		stage.n();
		stage.a(2, images, sprite);
        stage.a(2, texts, sprite);
        stage.b(0);
		
        stage.a(0, strokes);
        stage.a(1, sprite);
        
		return sprite.getBounds();
	}
	
	public void setOriginPoint(ac originPoint)
	{
		this.originPoint = originPoint;
	}
	
	public void setMovePoint(ac movePoint)
	{
		this.movePoint = movePoint;
	}
	
	@Override
    public StringBuilder toXML()
    {
        StringBuilder buffer = new StringBuilder();
        return buffer;
    }
}
