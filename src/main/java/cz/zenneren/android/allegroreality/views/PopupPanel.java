/*
 * A LinearLayout that paints its own background behind its children: a translucent rounded fill,
 * an optional dark strip along the bottom edge and a rounded outline. The fill and outline colors
 * come from the constructor arguments or from the TransparentPanel styled attributes. The color
 * setters keep the color fields and their Paint objects in step. Everything is drawn in
 * dispatchDraw before the superclass draws the children, so the child views appear on top.
 */
package cz.zenneren.android.allegroreality.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cz.zenneren.android.allegroreality.R;

public class PopupPanel  extends LinearLayout{

	/**
	 * These defaults match the fallbacks used when the styled attributes are absent, and init
	 * copies them into the paints.
	 */
	private int innerColor = 0x96ffffff; 
	private int borderColor = 0xc8000000; 
	
	private Paint innerPaint;
	private Paint borderPaint;
	private Paint bottomPaint;
	/**
	 * Toggled by setBottomRectVisible and read only in dispatchDraw.
	 */
	private boolean bottomRectVisible = true;
	
	public PopupPanel(Context context)
	{
		super(context);
		
		init();
	}

	public PopupPanel(Context context, int inColor, int bColor)
	{
		super(context);
		
		// paints must exist before the colors are applied
		init();
		
		setInnerColor(inColor);
		setBorderColor(bColor);
	}
	
	public PopupPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TransparentPanel);

		setInnerColor(a.getColor(R.styleable.TransparentPanel_innerColor, 0x96ffffff));
		setBorderColor(a.getColor(R.styleable.TransparentPanel_borderColor, 0xc8000000));

		a.recycle();
	}

	/**
	 * Must run before any color setter, because those setters dereference innerPaint and
	 * borderPaint. The bottom strip color is fixed and has no setter.
	 */
	private void init()
	{
		innerPaint = new Paint();
		innerPaint.setColor(innerColor);
		innerPaint.setAntiAlias(true);
		
		borderPaint = new Paint();
		borderPaint.setColor(borderColor);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		
		bottomPaint = new Paint();
		bottomPaint.setColor(0xff3d3d3d);
		bottomPaint.setAntiAlias(true);
		bottomPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * The supplied paint replaces the default one without requesting a redraw, and a later
	 * setInnerColor recolors this supplied object.
	 */
	public void setInnerPaint(Paint innerPaint)
	{
		this.innerPaint = innerPaint;
	}

	public void setBorderPaint(Paint borderPaint)
	{
		this.borderPaint = borderPaint;
	}

	@Override
	public void dispatchDraw(Canvas canvas)
	{
		final RectF bgRect = new RectF();
		bgRect.set(0.0f, 0.0f, getMeasuredWidth(), getMeasuredHeight());
		
		canvas.drawRoundRect(bgRect, 5, 5, innerPaint);
		
		if(bottomRectVisible){
			// The strip covers the bottom 20 pixels. For a height of 100 it spans 80 to 100, and
			// it is drawn over the fill but under the border.
			bgRect.set(0.0f, getMeasuredHeight() - 20, getMeasuredWidth(), getMeasuredHeight());
			
			canvas.drawRoundRect(bgRect, 5, 5, bottomPaint);
		}
		
		// The border outlines the whole panel.
		bgRect.set(0.0f, 0.0f, getMeasuredWidth(), getMeasuredHeight());
		canvas.drawRoundRect(bgRect, 5, 5, borderPaint);

		super.dispatchDraw(canvas);
	}

	/**
	 * @return the innerColor
	 */
	public int getInnerColor()
	{
		return innerColor;
	}

	/**
	 * @param innerColor the innerColor to set
	 */
	public void setInnerColor(int innerColor)
	{
		this.innerColor = innerColor;
		innerPaint.setColor(innerColor);

		requestLayout();
		invalidate();
	}

	/**
	 * @return the borderColor
	 */
	public int getBorderColor()
	{
		return borderColor;
	}

	/**
	 * @param borderColor the borderColor to set
	 */
	public void setBorderColor(int borderColor)
	{
		this.borderColor = borderColor;
		borderPaint.setColor(borderColor);
		
		requestLayout();
		invalidate();
	}
	
	public void setBottomRectVisible(boolean visible){
		bottomRectVisible = visible;
		invalidate();
	}
}
