package com.samsung.sdraw;

import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;

import java.util.LinkedList;

/**
 * Undoable edit of one TextSprite that stores its text, position, width, height and alignment
 * before and after the edit. Redo applies the new set and undo the original set through modifyText
 * with true as the last flag. Each then refreshes the stage from its stroke, text and image lists.
 * The result covers both the area the sprite took before the call and the area it takes after.
 */
public class TextSpriteModifyCommand implements cj
{
	public ao Astage;
	public TextSprite Asprite;
	
	private Editable originalText;
	private Layout.Alignment originalAlignment;
	private int originalHeight;
	private int originalWidth;
	private ac originalPoint;
	
	private Editable newText;
	private Layout.Alignment newAlignment;
	private int newHeight;
	private int newWidth;
	private ac newPoint;
	
	public TextSpriteModifyCommand(TextSprite sprite, ao stage, Editable originalText, Editable newText,
	                               ac originalPoint, ac newPoint, int originalWidth, int newWidth, int originalHeight, int newHeight, 
	                               Layout.Alignment originalStyle, Layout.Alignment newStyle)
	{
		this.Asprite = sprite;
		this.Astage = stage;
		
		this.originalText = originalText;
		// The points are wrapped in new ac instances, while the Editable and alignment references
		// are kept exactly as passed.
		this.originalPoint = new ac(originalPoint);
		this.originalWidth = originalWidth;
		this.originalHeight = originalHeight;
		this.newText = newText;
		this.newPoint = new ac(newPoint);
		this.newWidth = newWidth;
		this.newHeight = newHeight;
		this.originalAlignment = originalStyle;
		this.newAlignment = newStyle;
	}
	
	@Override
	public RectF redo()
	{
		// Asprite is declared as TextSprite, so this test is false only when Asprite is null.
		if(Asprite instanceof TextSprite)
		{
		((bd) Astage.a).a(4);
		}
		
		// The bounds are copied before modifyText so the union below still holds the old area.
		RectF bounds = new RectF(Asprite.getBounds());
				
		Asprite.modifyText(newText, newPoint, newWidth, newHeight, newAlignment, true);
		
		LinkedList<StrokeSprite> strokes = (LinkedList<StrokeSprite>) Astage.a(StrokeSprite.class);
		LinkedList<TextSprite> texts = (LinkedList<TextSprite>) Astage.a(TextSprite.class);
		LinkedList<cd> images = (LinkedList<cd>) Astage.a(cd.class);
		
		Astage.n();
		Astage.a(2, images);
		Astage.a(2, texts);
		Astage.b(0);
		Astage.a(0, strokes);

		// For old bounds (0,0,100,50) and new bounds (0,0,150,80) the returned rectangle is
		// (0,0,150,80).
		bounds.union(Asprite.getBounds());
		
		return bounds;
	}

	@Override
	public RectF undo()
	{
		if(Asprite instanceof TextSprite)
			{
			((bd) Astage.a).a(4);
			}
			
			RectF bounds = new RectF(Asprite.getBounds());
			
			// Same steps as redo with the original values, so the returned rectangle also covers
			// both the edited and the restored area.
			Asprite.modifyText(originalText, originalPoint, originalWidth, originalHeight, originalAlignment, true);
			
			LinkedList<StrokeSprite> strokes = (LinkedList<StrokeSprite>) Astage.a(StrokeSprite.class);
			LinkedList<TextSprite> texts = (LinkedList<TextSprite>) Astage.a(TextSprite.class);
			LinkedList<cd> images = (LinkedList<cd>) Astage.a(cd.class);
			
			Astage.n();
			Astage.a(2, images);
			Astage.a(2, texts);
			Astage.b(0);
			Astage.a(0, strokes);

			bounds.union(Asprite.getBounds());
			
			return bounds;
			
	}

	@Override
	public StringBuilder toXML()
	{
		return null;
	}

}
