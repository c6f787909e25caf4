/*
 * Draws one stored path onto a canvas in one of seven brush styles, chosen by an integer type. The
 * constructor builds the blur, dash and emboss filters and two helper paints once. Each draw call
 * then switches on the type and strokes the same path. Most styles set a mask filter, path effect,
 * alpha or stroke width directly on the paint passed in, so those changes stay on that paint after
 * the call.
 */
package com.weldetra.draw.paint;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

public final class BrushRenderer {

   /**
    * Brush type codes that draw switches on; a type outside 1 to 7 matches no case and draws
    * nothing.
    */
   public static final int BRUSH_SIMPLE=1;
   public static final int BRUSH_GLOW=2;
   public static final int BRUSH_GLOW_WITH_STROKE=3;
   public static final int BRUSH_DOTTED=4;
   public static final int BRUSH_SHADED=5;
   public static final int BRUSH_SHADOW=6;
   public static final int BRUSH_DOUBLE_LINE=7;

   private Path path;
   private Paint paint;
   private int brushType;
    /**
     * Width last picked by the shaded or shadow style, written again on each such draw.
     */
    float adjustedWidth;

   BlurMaskFilter solidBlur,normalBlur,outerBlur,wideBlur;
   DashPathEffect dashEffect;
   Paint outerPaint,innerPaint;

   EmbossMaskFilter embossFilter;

   public BrushRenderer(Path path, Paint paint, int brushType) {
      this.path = path;
      this.paint = paint;
      this.brushType = brushType; 

      innerPaint=new Paint();
      outerPaint=new Paint();

      // Dash and gap lengths are twice the brush width read from MainActivity when this renderer
      // is built, so later width changes do not reach this effect.
      dashEffect=new DashPathEffect(new float[]{MainActivity.brushWidth*2, MainActivity.brushWidth*2, 20}, 0);
      solidBlur=new BlurMaskFilter(18f, BlurMaskFilter.Blur.SOLID);
      normalBlur=new BlurMaskFilter(18f,BlurMaskFilter.Blur.NORMAL);
      outerBlur=new BlurMaskFilter(18f, BlurMaskFilter.Blur.OUTER);
      wideBlur=new BlurMaskFilter(25f, BlurMaskFilter.Blur.NORMAL);

      embossFilter=new EmbossMaskFilter(new float[]{1,1,1}, 0, 0, 10);
   }

   protected final void draw(Canvas canvas) {

      Log.i("draw", "draw paths using ondraw");

      switch (brushType) {

      case BRUSH_SIMPLE: {
         canvas.drawPath(path, paint);
         break;
      }
      case BRUSH_GLOW: {

         paint.setMaskFilter(solidBlur);
         canvas.drawPath(path, paint);

         break;
      }
      // Draws in two passes: first a blurred stroke at full width in the paint's colour with alpha
      // 190, then a sharp white core at a third of that width on top. With width 30 the core is
      // 10. Drawing them the other way round would hide the core under the blur.
      case BRUSH_GLOW_WITH_STROKE: {

         innerPaint.setAntiAlias(true);
         innerPaint.setDither(true);
         innerPaint.setColor(Color.WHITE);
         innerPaint.setStrokeWidth(paint.getStrokeWidth() / 3);
         innerPaint.setStyle(Paint.Style.STROKE);
         innerPaint.setStrokeJoin(Paint.Join.ROUND);
         innerPaint.setStrokeCap(Paint.Cap.ROUND);
         // Copying innerPaint first gives the outer paint the same anti-alias, dither, style, join
         // and cap before its own colour, alpha, width and blur are set.
         outerPaint.set(innerPaint);
         outerPaint.setColor(paint.getColor());
         outerPaint.setAlpha(190);
         outerPaint.setStrokeWidth(paint.getStrokeWidth());
         outerPaint.setMaskFilter(normalBlur);
         canvas.drawPath(path, outerPaint);
         canvas.drawPath(path, innerPaint);

         break;
      }
      case BRUSH_DOTTED: {
         paint.setPathEffect(dashEffect);
         canvas.drawPath(path, paint);

         break;
      }
      case BRUSH_SHADED: {

         paint.setMaskFilter(wideBlur);
          // Raises the width to at least 20: a 12 px stroke gives 12 + 20 - 12 = 20, while 26 px
          // stays 26.
          if(paint.getStrokeWidth()<20)
          {
              adjustedWidth = paint.getStrokeWidth();
              adjustedWidth = (paint.getStrokeWidth()+20-adjustedWidth);
          }
         else {
              adjustedWidth=paint.getStrokeWidth();
          }
         paint.setStrokeWidth(adjustedWidth);

         canvas.drawPath(path, paint);

         break;
      }
      case BRUSH_SHADOW: {
         paint.setMaskFilter(normalBlur);
         paint.setAlpha(140);


          // Applies the same rule with a floor of 12: width 5 becomes 12 and width 15 stays 15.
          if(paint.getStrokeWidth()<12)
          {
              adjustedWidth = paint.getStrokeWidth();
              adjustedWidth = (paint.getStrokeWidth()+12-adjustedWidth);
          }
          else {
              adjustedWidth=paint.getStrokeWidth();
          }

          paint.setStrokeWidth(adjustedWidth);

         canvas.drawPath(path, paint);

         break;
      }

      case BRUSH_DOUBLE_LINE: {
         paint.setMaskFilter(outerBlur);
         canvas.drawPath(path, paint);

         break;
      }
      }
   }
}
