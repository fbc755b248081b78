/*
 * Evaluates a cubic Bezier curve for a PointF animation, using the animator's start and end values
 * as endpoints and the two points stored here as control points.
 */
package com.qualeto.view.video;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public final class BezierEvaluator implements TypeEvaluator {
    PointF endPoint;
    PointF startPoint;

    public BezierEvaluator(PointF startPoint, PointF endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public final Object evaluate(float t, Object startValue, Object endValue) {
        PointF start = (PointF) startValue;
        PointF end = (PointF) endValue;
        PointF point = new PointF();
        float unit = 1.0f - t;
        // These are Bernstein weights. At t = 0.5 the start, first control, second control and end
        // points weigh 1/8, 3/8, 3/8 and 1/8.
        point.x = (start.x * unit * unit * unit) + (3.0f * this.startPoint.x * t * unit * unit) + (3.0f * this.endPoint.x * unit * t * t) + (end.x * t * t * t);
        point.y = (start.y * unit * unit * unit) + (3.0f * this.startPoint.y * t * unit * unit) + (3.0f * this.endPoint.y * unit * t * t) + (end.y * t * t * t);
        return point;
    }
}
