package com.samsung.sdraw;

import android.graphics.RectF;

/**
 * Carries out move and resize requests for a TextSprite by changing its spritePosition or its text
 * layout.
 */
public class TextBasedDragging implements x {
    private TextSprite textSprite;

    public TextBasedDragging(TextSprite textSprite)
    {
        this.textSprite = textSprite;
    }

    @Override
    public void moveBy(ac p)
    {
        textSprite.spritePosition.offset(p.x, p.y);
    }

    @Override
    public void moveTo(float x, float y)
    {
        // Offsets the position by a negated copy of itself and then by (x, y), so the request
        // gives a target point, not a delta.
        ac delta = new ac(textSprite.spritePosition);
        delta.negate();

        textSprite.spritePosition.offset(delta.x, delta.y);
        textSprite.spritePosition.offset(x, y);
    }

    @Override
    public void rotateTo(float angle) {
    }

    
    @Override
    public void resizeTo(RectF rect)
    {
       // Text, position and alignment stay as they are; the cast truncates the size, so a
       // 120.7-wide rectangle passes 120.
       textSprite.modifyText(textSprite.getText(), textSprite.spritePosition, (int)rect.width(), (int)rect.height(), textSprite.getLayout().getAlignment(), false);
    }
    
}
