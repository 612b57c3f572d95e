/*
 * Holds the state of one spinning image: its ImageView, angle, radius and the current and target
 * coordinate pairs, with plain getters and setters. The arrays are stored and returned by
 * reference, so a change made through one holder is seen by every other holder.
 */
package melnevex.lib.data.ui;

import android.widget.ImageView;

import java.util.Arrays;

public class TweenSpinnerInfo {

	ImageView mImgView;
	float[] mLocatedXY;
	float[] mTargetXY;
	float mDegree;
	float mRadius;
	
	/**
	 * The parameter named mUserXY becomes the target and mCenterXY becomes the located position.
	 */
	public TweenSpinnerInfo(ImageView bookView, float mDegree,
			float mRadius, float[] mUserXY, float[] mCenterXY) {
		super();
		this.mImgView = bookView;
		this.mDegree = mDegree;
		this.mRadius = mRadius;
		this.mTargetXY = mUserXY;
		this.mLocatedXY = mCenterXY;
	}

	@Override
	public String toString() {
		// The target is printed as newXY and the located position as oldXY.
		return "TweenSpinnerInfo [mImgView=" + mImgView + ", mDegree="
				+ mDegree + ", mRadius=" + mRadius + ", newXY=" + Arrays.toString(mTargetXY)
				+ ", oldXY=" +Arrays.toString( mLocatedXY) + "]";
	}

	public float[] getmTargetXY() {
		return mTargetXY;
	}

	public void setmTargetXY(float[] mNewXY) {
		this.mTargetXY = mNewXY;
	}

	public float[] getmLocatedXY() {
		return mLocatedXY;
	}

	public void setmLocatedXY(float[] mOldXY) {
		this.mLocatedXY = mOldXY;
	}

	public ImageView getmImgView() {
		return mImgView;
	}

	public void setmImgView(ImageView mImgView) {
		this.mImgView = mImgView;
	}

	public float getmDegree() {
		return mDegree;
	}

	public void setmDegree(float mDegree) {
		this.mDegree = mDegree;
	}

	public float getmRadius() {
		return mRadius;
	}

	public void setmRadius(float mRadius) {
		this.mRadius = mRadius;
	}
	
	

}
