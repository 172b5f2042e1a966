// Stand-in for the marker clusterer of osmdroid's bonus pack, which no registry serves: an
// overlay that groups the markers lying within the radius (screen pixels) of each other, draws a
// group as the badge bitmap with its count, draws a lone marker as itself and passes taps on to
// the lone markers, so that their click listeners fire.
package org.osmdroid.bonuspack.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;

public class RadiusMarkerClusterer extends Overlay {
	// Where the badge and its count sit, as fractions of the badge's height and width.
	public float mAnchorV = 0.5f;
	public float mTextAnchorU = 0.5f;
	public float mTextAnchorV = 0.5f;

	private final ArrayList<Marker> mItems = new ArrayList<Marker>();
	private final Paint mTextPaint = new Paint();
	private ArrayList<ArrayList<Marker>> mClusters = new ArrayList<ArrayList<Marker>>();
	private Bitmap mClusterIcon;
	private int mRadius = 100;
	private String mName;

	/**
	 * The context goes unused, so no default badge exists; the real clusterer loads one from its
	 * resources, and here setIcon has to come before a group is drawn.
	 */
	public RadiusMarkerClusterer(Context context) {
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setAntiAlias(true);
	}

	public ArrayList<Marker> getItems() {
		return mItems;
	}

	public void add(Marker marker) {
		mItems.add(marker);
	}

	public void setName(String name) {
		mName = name;
	}

	public void setIcon(Bitmap icon) {
		mClusterIcon = icon;
	}

	public Paint getTextPaint() {
		return mTextPaint;
	}

	public void setRadius(int radius) {
		mRadius = radius;
	}

	// Forgets the groups; they are built again from the items at the next draw.
	public void invalidate() {
		mClusters = new ArrayList<ArrayList<Marker>>();
	}

	@Override
	public void draw(Canvas canvas, Projection projection) {
		ArrayList<ArrayList<Marker>> clusters = new ArrayList<ArrayList<Marker>>();
		ArrayList<Point> centres = new ArrayList<Point>();
		for (Marker marker : mItems) {
			Point p = projection.toPixels(marker.getPosition(), null);
			int i = 0;
			while (i < centres.size() && Math.hypot(p.x - centres.get(i).x, p.y - centres.get(i).y) > mRadius) {
				i++;
			}
			if (i == centres.size()) {
				centres.add(p);
				clusters.add(new ArrayList<Marker>());
			}
			clusters.get(i).add(marker);
		}
		mClusters = clusters;

		for (int i = 0; i < clusters.size(); i++) {
			ArrayList<Marker> cluster = clusters.get(i);
			if (cluster.size() == 1) {
				cluster.get(0).draw(canvas, projection);
			} else {
				float left = centres.get(i).x - mClusterIcon.getWidth() * 0.5f;
				float top = centres.get(i).y - mClusterIcon.getHeight() * mAnchorV;
				canvas.drawBitmap(mClusterIcon, left, top, null);
				float baseline = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
				canvas.drawText(String.valueOf(cluster.size()), left + mClusterIcon.getWidth() * mTextAnchorU,
						top + mClusterIcon.getHeight() * mTextAnchorV - baseline, mTextPaint);
			}
		}
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
		for (ArrayList<Marker> cluster : mClusters) {
			if (cluster.size() == 1 && cluster.get(0).onSingleTapConfirmed(event, mapView)) {
				return true;
			}
		}
		return false;
	}
}
