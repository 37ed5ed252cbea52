/*
 * A camera-overlay fragment that draws the capture frame, status texts, toolbar buttons and
 * guidance animations over a preview, and reports user actions to its host activity through
 * UICallbacks. The arguments bundle supplies the orientation and root bounds, which choose and
 * size the inflated layout. onViewCreated looks up every view, sets isViewCreated and calls
 * onUiReady; most public setters silently return before that point. Configuration setters only
 * store values, and later calls read them: drawFrame uses the preview size, shape, border and
 * multipliers, and showAssistAnimation uses the frame size drawFrame computed. After drawFrame
 * lays out the frame, a one-shot layout listener hands the frame rectangle to the preview mask.
 */
package com.ralnevio.documentreader.api;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;

import com.ralnevio.common.enums.LayoutOrientation;
import com.ralnevio.documentreader.api.results.DocumentReaderScenarioFull;
import com.ralnevio.documentreader.api.utils.DrawRectangleView;
import com.ralnevio.documentreader.api.utils.PreviewMaskView;

public class RglFragmentUi extends Fragment {

    /**
     * Static lock shared by every instance of this fragment; showFlipAnimation and its flip-in end
     * listener hold it while setting and clearing mPageTurning.
     */
    private static final Object mutex = new Object();
    /**
     * Passed to the focus overlay's setFadeAfter on each drawAutoFocusRect call.
     */
    private static final int SCREEN_CLEAR_DELAY = 1000;

    /**
     * Width-to-height ratios used by the "document" crop mode in drawFrame: portrait height =
     * overlay width / 1.42, so a 1080 px wide overlay gives a 760 px high frame; landscape width =
     * height * 1.59, so a 700 px height gives 1113 px.
     */
    private static final double DOCUMENT_PORTRAIT = 1.42;
    private static final double DOCUMENT_LANDSCAPE = 1.59;

    /**
     * True from the start of showFlipAnimation until its flip-in animator ends; while it is set,
     * showAssistAnimation refuses to run and returns false.
     */
    private boolean mPageTurning;
    /**
     * Passed with mSelectedScenario to ProxyParamsCustomization to get the aspect ratio of the
     * "id1" crop mode in drawFrame.
     */
    private boolean mIsDoublePageSpread = false;
    private ImageView mSlideInAnimationIv;
    private ImageView mFlipOutAnimationIv;
    private ImageView mFlipInAnimationIv;
    private ImageView mHoloAnimationIv;
    private RelativeLayout uiAnimationView;
    private ProgressBar mProgressBar;
    private ImageButton mLightBtn;
    private ImageButton mCaptureBtn;
    private ImageButton mCameraSwapBtn;
    private ImageButton mCloseBtn;
    private ImageButton mChangeFrameBtn;
    private ImageButton mSkipPageBtn;
    private ImageView bleStateIv;
    private ImageView batteryIv;

    /**
     * Local coordinates of the last touch on the focus overlay, recorded by the onResume touch
     * listener; drawAutoFocusRect draws its square there.
     */
    private int autoFocusX;
    private int autoFocusY;

    private TextView mMainStatusTv;
    private TextView mMessageStatusTv;
    private TextView mFloatingMainStatusTv;
    private TextView mFloatingMessageStatusTv;
    private TextView mCustomStatusTv;
    private TextView mMetaDataTv;
    private Guideline guideLine;

    /**
     * Root bounds taken from the arguments bundle; onCreateView reads the width, height, top and
     * bottom only when the orientation is not 0.
     */
    private int rootWidth;
    private int rootHeight;
    private int rootBottom;
    private int rootLeft;
    private int rootRight;
    private int rootTop;

    /**
     * Image placed in the custom frame ImageView each time drawFrame's posted block runs.
     */
    private Drawable customDrawable;
    /**
     * frameWidth and frameHeight come from setCameraPreviewSize and cap the overlay size; the
     * mCalculated pair holds the final frame size from the last drawFrame and is what
     * showAssistAnimation scales against.
     */
    private int frameWidth;
    private int mCalculatedFrameWidth;
    private int frameHeight;
    private int mCalculatedFrameHeight;
    /**
     * Overlay size cached on the first drawFrame layout pass so later crop modes start from the
     * same base size.
     */
    private int mOverlayFrameViewWidth;
    private int mOverlayFrameViewHeight;

    private DocumentReaderScenarioFull mSelectedScenario;

    private Paint.Cap cameraFrameLineCap;

    /**
     * When true, drawFrame moves the guideline before sizing the frame.
     */
    private boolean isFullScreenPreview;
    private int orientation;
    /**
     * Each multiplier is turned into a vertical bias as multiplier * 50 / 100, so 1.0 gives 0.5
     * (centred) and 2.0 gives 1.0 (bottom). A value above 0 also makes setMessageVisibility show
     * the floating text view instead of the fixed one.
     */
    private double statusPositionMultiplier;
    private double resultStatusPositionMultiplier;
    private double customStatusPositionMultiplier;
    /**
     * Frame spacing in pixels, loaded in onAttach; drawFrame subtracts it from both sides of each
     * frame dimension.
     */
    private float reg_frame_spacing;
    private int mCameraFrameOffsetWidth;
    private int mCameraFrameBorderWidth;
    private int cameraFrameLineLength;
    /**
     * 0 selects a rounded rectangle and 1 (the default) selects four corner brackets in drawFrame.
     */
    private int cameraFrameShapeType = 1;
    private int multipageButtonBackgroundColor;
    private boolean isViewCreated;

    /**
     * Used as every corner radius of the frame shape, as the curve size of the bracket corners and
     * as the preview mask radii.
     */
    private float mCornerRadius = 10f;

    private RelativeLayout mOverlayFrameView;
    private ConstraintLayout mPreviewLayout;
    private LinearLayout mPoweredBy;
    private ImageView mBackgroundIv;
    private PreviewMaskView mPreviewMaskView;

    /**
     * The host activity must implement UICallbacks, or the cast throws ClassCastException; the
     * spacing dimension is read here because resources are available once the fragment is
     * attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallbacks = (UICallbacks) getActivity();
        reg_frame_spacing = getResources().getDimension(R.dimen.reg_frame_spacing);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops callbacks reaching a detached activity; each call site
        // checks for null before using it.
        mCallbacks = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys default to 0, so without arguments the fragment uses orientation 0 and zero
        // root bounds.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            orientation = bundle.getInt("Orientation", 0);
            rootWidth = bundle.getInt("Width", 0);
            rootHeight = bundle.getInt("Height", 0);
            rootBottom = bundle.getInt("Bottom", 0);
            rootLeft = bundle.getInt("Left", 0);
            rootRight = bundle.getInt("Right", 0);
            rootTop = bundle.getInt("Top", 0);
        }
    }

    /**
     * Last requested visibilities of the main and secondary status texts, kept so text or
     * multiplier changes can reapply them.
     */
    private int mMainTextStatusVisibility;
    private int mMessageTextStatusVisibility;
    /**
     * One listener shared by all six buttons; it forwards only the clicked view's id, so the host
     * tells buttons apart by id.
     */
    private View.OnClickListener UiButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mCallbacks != null) mCallbacks.onButtonClicked(view.getId());
        }
    };

    /**
     * Replaced with a fresh set on each showHologramAnimation call, after the old set and its
     * children are cancelled.
     */
    private AnimatorSet mHoloAnimationSet = new AnimatorSet();
    private DrawRectangleView mOverlayFocusView;

    private UICallbacks mCallbacks;

    /**
     * Orientation 2 and 1 pick the right- and left-landscape layouts; any other value keeps the
     * default portrait layout.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = R.layout.ui_layout;

        switch (orientation) {
            case 2:
                layout = R.layout.ui_layout_land_right;
                break;
            case 1:
                layout = R.layout.ui_layout_land_left;
                break;
        }
        View view = inflater.inflate(layout, container, false);
        // The whole layout is rotated against the orientation's degree value so its content
        // appears upright.
        view.setRotation(LayoutOrientation.getDegreeValue(orientation) * -1);

        // A rotated view's width runs along the root's height, so the parameters swap the root
        // width and height, and the top and bottom insets become side margins.
        if(orientation != 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rootHeight, rootWidth);
            params.setMargins(rootTop, 0, rootBottom, 0);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.setLayoutParams(params);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        uiAnimationView = view.findViewById(R.id.uiAnimationView);

        mProgressBar = view.findViewById(R.id.loadingPb);
        mMainStatusTv = view.findViewById(R.id.mainStatusTv);
        mMessageStatusTv = view.findViewById(R.id.currentStatusTv);
        mFloatingMainStatusTv = view.findViewById(R.id.floatingMainStatusTv);
        mFloatingMessageStatusTv = view.findViewById(R.id.floatingCurrentStatusTv);
        mCustomStatusTv = view.findViewById(R.id.customStatusTv);
        // Runs after the first layout pass, when the ConstraintLayout parameters exist.
        // Multipliers set before then take effect here; customStatusPositionMultiplier is applied
        // only at this point.
        view.post(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mFloatingMainStatusTv.getLayoutParams();
                params.verticalBias = (float) (statusPositionMultiplier * 50 / 100);
                mFloatingMainStatusTv.setLayoutParams(params);

                params = (ConstraintLayout.LayoutParams) mFloatingMessageStatusTv.getLayoutParams();
                params.verticalBias = (float) (resultStatusPositionMultiplier * 50 / 100);
                mFloatingMessageStatusTv.setLayoutParams(params);

                params = (ConstraintLayout.LayoutParams) mCustomStatusTv.getLayoutParams();
                params.verticalBias = (float) (customStatusPositionMultiplier * 50 / 100);
                mCustomStatusTv.setLayoutParams(params);
            }
        });

        mFlipOutAnimationIv = view.findViewById(R.id.flipOutAnimation);
        mFlipInAnimationIv = view.findViewById(R.id.flipInAnimation);
        mSlideInAnimationIv = view.findViewById(R.id.assistAnimationIv);

        mBackgroundIv = view.findViewById(R.id.customFrameDrawable);

        mHoloAnimationIv = view.findViewById(R.id.hologramAnimationIv);
        mLightBtn = view.findViewById(R.id.lightBtn);
        mCloseBtn = view.findViewById(R.id.exitBtn);
        mCaptureBtn = view.findViewById(R.id.captureBtn);
        mChangeFrameBtn = view.findViewById(R.id.changeFrameBtn);
        mCameraSwapBtn = view.findViewById(R.id.swapCameraBtn);
        mSkipPageBtn = view.findViewById(R.id.skipPageBtn);
        mOverlayFocusView = view.findViewById(R.id.overlayFocusView);
        mOverlayFrameView = view.findViewById(R.id.overlayFrameView);
        mPreviewLayout = view.findViewById(R.id.previewLayout);
        mPreviewMaskView = view.findViewById(R.id.previewMaskView);
        batteryIv = view.findViewById(R.id.batteryIv);
        bleStateIv = view.findViewById(R.id.bleStateIv);
        mPoweredBy = view.findViewById(R.id.regulaLogoLayout);
        mMetaDataTv = view.findViewById(R.id.metaDataLabel);
        guideLine = view.findViewById(R.id.uiGuideLine);

        // Every public UI setter that checks this flag does nothing until it is set, so the host
        // should wait for onUiReady before configuring.
        isViewCreated = true;
        if(mCallbacks != null) {
            mCallbacks.onUiReady();
        }
    }

    /**
     * Listeners are attached on each resume, after onViewCreated has found the views.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onResume() {
        super.onResume();

        mSkipPageBtn.setOnClickListener(UiButtonClickListener);
        mLightBtn.setOnClickListener(UiButtonClickListener);
        mCloseBtn.setOnClickListener(UiButtonClickListener);
        mCaptureBtn.setOnClickListener(UiButtonClickListener);
        mChangeFrameBtn.setOnClickListener(UiButtonClickListener);
        mCameraSwapBtn.setOnClickListener(UiButtonClickListener);

        // The focus overlay starts transparent, so nothing is visible until drawAutoFocusRect sets
        // a colour.
        mOverlayFocusView.setDrawingColor(Color.TRANSPARENT);
        mOverlayFocusView.invalidate();
        // Stores the touch point for drawAutoFocusRect, forwards the event to the host and returns
        // true, so the overlay consumes every touch.
        mOverlayFocusView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                autoFocusX = (int) event.getX();
                autoFocusY = (int) event.getY();
                if (mCallbacks != null) mCallbacks.onFragmentTouchEvent(event);
                return true;
            }
        });
    }

    public void toggleLoadingInd(final boolean reveal) {
        if(!isViewCreated) return;

        if (reveal) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Text goes to both the fixed and the floating copy; setMessageVisibility then decides which
     * one is shown. The secondary views are brought to the front so they draw above their
     * siblings.
     */
    public void setMessageText(final boolean isMainStatus, final String txt) {
        if(!isViewCreated) return;

        if(isMainStatus) {
            mMainStatusTv.setText(txt);
            mFloatingMainStatusTv.setText(txt);
            setMessageVisibility(isMainStatus, mMainTextStatusVisibility);
        } else {
            mMessageStatusTv.bringToFront();
            mMessageStatusTv.setText(txt);
            mFloatingMessageStatusTv.bringToFront();
            mFloatingMessageStatusTv.setText(txt);
            setMessageVisibility(isMainStatus, mMessageTextStatusVisibility);

        }
    }

    public void setMessageColor(final boolean isMainStatus, final int color) {
        if(!isViewCreated) return;

        if(isMainStatus) {
            mMainStatusTv.setTextColor(color);
            mFloatingMainStatusTv.setTextColor(color);
        } else {
            mMessageStatusTv.setTextColor(color);
            mFloatingMessageStatusTv.setTextColor(color);
        }
    }

    public void setMessageTypeface(final boolean isMainStatus, final Typeface typeface) {
        if(!isViewCreated) return;

        if(isMainStatus) {
            mMainStatusTv.setTypeface(typeface);
            mFloatingMainStatusTv.setTypeface(typeface);
        } else {
            mMessageStatusTv.setTypeface(typeface);
            mFloatingMessageStatusTv.setTypeface(typeface);
        }
    }

    public void setMessageSize(final boolean isMainStatus, final int size) {
        if(!isViewCreated) return;

        if(isMainStatus) {
            mMainStatusTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            mFloatingMainStatusTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        } else {
            mMessageStatusTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            mFloatingMessageStatusTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * Both copies are first made invisible, then only one gets the requested visibility: the
     * floating view when the matching multiplier is above 0, otherwise the fixed view.
     */
    public void setMessageVisibility(final boolean isMainStatus, final int visibility) {
        if(!isViewCreated) return;

        if(isMainStatus) {
            mMainTextStatusVisibility = visibility;

            mFloatingMainStatusTv.setVisibility(TextView.INVISIBLE);
            mMainStatusTv.setVisibility(TextView.INVISIBLE);
            if(statusPositionMultiplier > 0) {
                mFloatingMainStatusTv.setVisibility(visibility);
            } else {
                mMainStatusTv.setVisibility(visibility);
            }
        } else {
            // The visibility is stored even when the method then returns early on empty secondary
            // text; the next setMessageText(false, ...) applies the stored value. For example,
            // VISIBLE requested while the text is empty shows nothing until text arrives.
            mMessageTextStatusVisibility = visibility;

            if(mFloatingMessageStatusTv.getText().toString().isEmpty()) {
                return;
            }

            mFloatingMessageStatusTv.setVisibility(TextView.INVISIBLE);
            mMessageStatusTv.setVisibility(TextView.INVISIBLE);
            if(resultStatusPositionMultiplier > 0) {
                mFloatingMessageStatusTv.setVisibility(visibility);
            } else {
                mMessageStatusTv.setVisibility(visibility);
            }
        }
    }

    public void setMessageBackColor(final boolean isMainStatus, final int color) {
        if(!isViewCreated) return;

        if(isMainStatus) {
            // The SRC colour filter makes each background draw in the given colour in place of its
            // own colours.
            mMainStatusTv.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
            mFloatingMainStatusTv.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
        } else {
            mMessageStatusTv.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
            mFloatingMessageStatusTv.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
        }
    }

    public void setProgressBarColor(final int resultColor) {
        if(!isViewCreated) return;

        // SRC_ATOP tints the spinner with the colour while keeping the drawable's own
        // transparency.
        mProgressBar.getIndeterminateDrawable().setColorFilter(resultColor,
                android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * This and the following frame-style setters only store values; they take effect on the next
     * drawFrame call.
     */
    public void setCameraFrameBorderWidth(int mCameraFrameBorderWidth) {
        this.mCameraFrameBorderWidth = mCameraFrameBorderWidth;
    }

    public void setBorderBackgroundImage(Drawable mBorderBackgroundImage) {
        this.customDrawable = mBorderBackgroundImage;
    }

    public void setCameraFrameShapeType(int cameraFrameShapeType) {
        this.cameraFrameShapeType = cameraFrameShapeType;
    }

    public void setCameraFrameLineLength(int cameraFrameLineLength) {
        this.cameraFrameLineLength = cameraFrameLineLength;
    }

    public void setCameraFrameLineCap(Paint.Cap cap) {
        this.cameraFrameLineCap = cap;
    }

    /**
     * The main text visibility is reapplied so the switch between floating and fixed view happens
     * at once; the floating view's bias is set only in the post from onViewCreated.
     */
    public void setStatusPositionMultiplier(double statusPositionMultiplier) {
        this.statusPositionMultiplier = statusPositionMultiplier;
        setMessageVisibility(true, mMainTextStatusVisibility);
    }

    public void setResultStatusPositionMultiplier(double resultStatusPositionMultiplier) {
        this.resultStatusPositionMultiplier = resultStatusPositionMultiplier;
        setMessageVisibility(false, mMessageTextStatusVisibility);
    }

    /**
     * A null string hides the custom status view and leaves its old text in place.
     */
    public void setCustomStatusText(SpannableString str) {
        if(!isViewCreated) return;

        if(str != null) {
            mCustomStatusTv.setText(str);
            mCustomStatusTv.setVisibility(View.VISIBLE);
        } else {
            mCustomStatusTv.setVisibility(View.INVISIBLE);
        }
    }

    public void setCustomStatusPositionMultiplier(double customStatusPositionMultiplier) {
        this.customStatusPositionMultiplier = customStatusPositionMultiplier;
    }

    public void setMultipageButtonBackgroundColor(int resultColor) {
        multipageButtonBackgroundColor = resultColor;
    }

    /**
     * Alpha 0..1 is scaled to 0..255 and truncated, e.g. 0.5 becomes 127; the call is skipped
     * before the mask view exists.
     */
    public void setBackgroundMaskAlpha(@FloatRange(from = 0, to = 1) float alpha) {
        if(mPreviewMaskView != null) mPreviewMaskView.setBackgroundMaskAlpha((int) (alpha * 255));
    }

    /**
     * Returns false without animating before the view exists or during a page flip; otherwise it
     * reports onAnimationShowing(true) and returns true, and the matching false comes when the
     * final fade ends.
     */
    public boolean showAssistAnimation(Drawable drawable, ImageView.ScaleType scaleType, Matrix matrix) {
        if(!isViewCreated) return false;

        if(mPageTurning) return false;

        if(mCallbacks != null) mCallbacks.onAnimationShowing(true);

        mSlideInAnimationIv.setImageDrawable(drawable);

        if (scaleType != null) {
            if (scaleType == ImageView.ScaleType.MATRIX && matrix != null) {
                mSlideInAnimationIv.setScaleType(ImageView.ScaleType.MATRIX);
                mSlideInAnimationIv.setImageMatrix(matrix);
            } else {
                mSlideInAnimationIv.setScaleType(scaleType);
            }
        }

        // Posted so the image view has been measured before its size is used for the scale.
        mSlideInAnimationIv.post(new Runnable() {
            @Override
            public void run() {
                mSlideInAnimationIv.clearAnimation();

                // Assumes the image's parent is a RelativeLayout, as the cast requires; centring
                // keeps the scale pivot over the frame.
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSlideInAnimationIv.getLayoutParams();
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                mSlideInAnimationIv.setLayoutParams(rlp);

                int width = mSlideInAnimationIv.getMeasuredWidth();
                int height = mSlideInAnimationIv.getMeasuredHeight();

                // The scale fits the image to the frame and is clamped to 1.0..1.5. For a 1200x900
                // frame and a 600x500 image, min(2.0, 1.8) = 1.8, clamped to 1.5; a 900x600 frame
                // with a 600x600 image gives 1.0.
                float min_scale_val = Math.min((float)mCalculatedFrameWidth / width,
                        (float)mCalculatedFrameHeight / height);
                float scale_val = Math.max(Math.min(min_scale_val, 1.5f), 1.0f);
                PropertyValuesHolder scaleXPropertyValuesHolder = PropertyValuesHolder
                        .ofFloat(View.SCALE_X, scale_val);
                PropertyValuesHolder scaleYPropertyValuesHolder = PropertyValuesHolder
                        .ofFloat(View.SCALE_Y, scale_val);

                ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(mSlideInAnimationIv,
                        scaleXPropertyValuesHolder, scaleYPropertyValuesHolder);

                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mSlideInAnimationIv, View.ALPHA,
                        0f);
                // The image slides in from two of its widths to the left before it scales and then
                // fades.
                ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(mSlideInAnimationIv, View.TRANSLATION_X,
                        mSlideInAnimationIv.getWidth() * -2, 0f);

                translationAnimator.setDuration(getResources().getInteger(R.integer.reg_scale_anim_time));
                scaleAnimator.setDuration(getResources().getInteger(R.integer.reg_scale_anim_time));
                alphaAnimator.setDuration(getResources().getInteger(R.integer.reg_scale_anim_time));

                alphaAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {}

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (mCallbacks != null) mCallbacks.onAnimationShowing(false);
                        mSlideInAnimationIv.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {}

                    @Override
                    public void onAnimationRepeat(Animator animator) {}
                });

                final AnimatorSet objAnimatorSet = new AnimatorSet();
                objAnimatorSet.playSequentially(translationAnimator, scaleAnimator, alphaAnimator);

                // Started half of the scale animation time later; alpha and visibility are reset
                // first because a previous run ended at alpha 0 and INVISIBLE.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSlideInAnimationIv.setAlpha(1f);
                        mSlideInAnimationIv.setVisibility(View.VISIBLE);
                        objAnimatorSet.start();
                    }
                }, getResources().getInteger(R.integer.reg_scale_anim_time) /2);
            }
        });

        return true;
    }

    /**
     * Uses the colour last stored by setMultipageButtonBackgroundColor.
     */
    public void showSkipPageBtn() {
        if(!isViewCreated) return;

        mSkipPageBtn.getBackground().setColorFilter(multipageButtonBackgroundColor, PorterDuff.Mode.SRC);
        mSkipPageBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Fades out any assist image, loads both card images, marks the page as turning, fades in the
     * outgoing image and then runs the flip-out and flip-in animators together. When flip-in ends,
     * mPageTurning is cleared and the incoming image fades out before onAnimationShowing(false) is
     * sent.
     */
    public void showFlipAnimation(Drawable outDrawable, ImageView.ScaleType outScaleType, Matrix outMatrix,
                                  Drawable inDrawable, ImageView.ScaleType inScaleType, Matrix inMatrix) {
        if (mCallbacks != null) mCallbacks.onAnimationShowing(true);

        mSlideInAnimationIv.clearAnimation();
        mSlideInAnimationIv.animate().alpha(0f)
                .setDuration(300);

        mFlipOutAnimationIv.setImageDrawable(outDrawable);
        mFlipInAnimationIv.setImageDrawable(inDrawable);

        if (outScaleType != null) {
            if (outScaleType == ImageView.ScaleType.MATRIX && outMatrix != null) {
                mFlipOutAnimationIv.setScaleType(ImageView.ScaleType.MATRIX);
                mFlipOutAnimationIv.setImageMatrix(outMatrix);
            } else {
                mFlipOutAnimationIv.setScaleType(outScaleType);
            }
        }
        if (inScaleType != null) {
            if (inScaleType == ImageView.ScaleType.MATRIX && inMatrix != null) {
                mFlipInAnimationIv.setScaleType(ImageView.ScaleType.MATRIX);
                mFlipInAnimationIv.setImageMatrix(inMatrix);
            } else {
                mFlipInAnimationIv.setScaleType(inScaleType);
            }
        }

        synchronized (mutex) {
            mPageTurning = true;
        }

        final AnimatorSet flipOutAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.reg_flip_out);
        final AnimatorSet flipInAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.reg_flip_in);

        flipInAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // A fragment that is no longer added must not reach getResources, which throws
                // when the fragment is detached.
                if(!isAdded())
                    return;

                synchronized (mutex) {
                    mPageTurning = false;
                }

                mFlipInAnimationIv.animate().alpha(0f)
                        .setDuration(getResources().getInteger(R.integer.reg_card_flip_time_half))
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {}

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (mCallbacks != null) mCallbacks.onAnimationShowing(false);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        }).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        // Camera distance scales with screen density so the 3D flip looks alike on different
        // screens; for example, density 3 and a resource of 8000 give 24000.
        final int distanceInt = getResources().getInteger(R.integer.reg_camera_distance);
        final float scale = getResources().getDisplayMetrics().density * distanceInt;
        mFlipOutAnimationIv.setCameraDistance(scale);
        mFlipInAnimationIv.setCameraDistance(scale);

        // Fill-after keeps the outgoing image opaque after the fade-in, until the flip animators
        // take over.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(getResources().getInteger(R.integer.reg_card_flip_time_half));
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Same detachment guard as the flip-in listener, before the animators are bound to
                // their views and started.
                if(!isAdded())
                    return;

                flipOutAnimation.setTarget(mFlipOutAnimationIv);
                flipInAnimation.setTarget(mFlipInAnimationIv);
                flipOutAnimation.start();
                flipInAnimation.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        mFlipOutAnimationIv.setVisibility(View.VISIBLE);
        mFlipOutAnimationIv.startAnimation(alphaAnimation);
    }

    public void showBlinkAnimation() {
        // A white layer is set fully opaque and faded out over 250 ms, which gives a short flash.
        uiAnimationView.setBackgroundColor(Color.WHITE);
        uiAnimationView.setAlpha(1f);
        uiAnimationView.animate().alpha(0f)
                .setDuration(250)
                .start();
    }

    /**
     * In portrait the hologram image is made half as wide as the on-screen frame rectangle. The
     * tilt prompt is set as the secondary status text in every case.
     */
    public void showHologramAnimation(int holoStep) {
        if(orientation == 0) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mHoloAnimationIv.getLayoutParams();
            layoutParams.width = getClippedFrameRect().width() / 2;
            mHoloAnimationIv.setLayoutParams(layoutParams);
        }

        setMessageText(false, getString(R.string.strTiltTheDocumentHologram));

        // The running set and its children are cancelled before a new set is built, so two tilt
        // animations never drive the image at once.
        for (Animator child : mHoloAnimationSet.getChildAnimations())
                child.cancel();
        mHoloAnimationSet.cancel();
        mHoloAnimationSet = new AnimatorSet();

        // By default each axis swings between -30 and 30 degrees over 1200 ms, reversing direction
        // and repeating without end.
        ObjectAnimator animationY = ObjectAnimator.ofFloat(mHoloAnimationIv, "rotationY", -30, 30);
        animationY.setDuration(1200);
        animationY.setRepeatMode(ValueAnimator.REVERSE);
        animationY.setRepeatCount(ValueAnimator.INFINITE);
        animationY.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator animationX = ObjectAnimator.ofFloat(mHoloAnimationIv, "rotationX", -30, 30);
        animationX.setDuration(1200);
        animationX.setRepeatMode(ValueAnimator.REVERSE);
        animationX.setRepeatCount(ValueAnimator.INFINITE);
        animationX.setInterpolator(new AccelerateDecelerateInterpolator());

        // Step 8 tilts both axes from 0 to -30, step 4 brings Y from 30 and X from -30 back to 0,
        // step 2 rocks only Y and step 1 rocks only X. Other non-zero values start an empty set
        // but still show the image; 0 hides it.
        if (holoStep != 0) {
            if (holoStep == 8) {
                animationY.setFloatValues(0, -30);
                animationX.setFloatValues(0, -30);
                mHoloAnimationSet.playTogether(animationY, animationX);
            } else if (holoStep == 4) {
                animationY.setFloatValues(30, 0);
                animationX.setFloatValues(-30, 0);
                mHoloAnimationSet.playTogether(animationY, animationX);
            } else if (holoStep == 2) {
                mHoloAnimationSet.play(animationY);
            } else if (holoStep == 1) {
                mHoloAnimationSet.play(animationX);
            }
            mHoloAnimationSet.start();
            mHoloAnimationIv.setVisibility(View.VISIBLE);
        } else {
            mHoloAnimationIv.setVisibility(View.INVISIBLE);
            setMessageText(false, getString(R.string.strTiltTheDocumentHologram));
        }
    }

    public void updateBatteryLevel(int batteryLevel) {
        if(!isViewCreated) return;

        // Levels map to four icons: 76 and up, 51-75, 26-50 and anything below 26, including
        // negatives; 50 shows battery_2.
        if (batteryLevel >= 76) {
            batteryIv.setImageResource(R.drawable.battery_4);
        } else if (batteryLevel >= 51) {
            batteryIv.setImageResource(R.drawable.battery_3);
        } else if (batteryLevel >= 26) {
            batteryIv.setImageResource(R.drawable.battery_2);
        } else {
            batteryIv.setImageResource(R.drawable.battery_1);
        }
        batteryIv.setVisibility(View.VISIBLE);
    }

    public void setBatteryVisible(boolean isVisible) {
        if(!isViewCreated) return;

        batteryIv.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setBleUiVisible(boolean isVisible) {
        if(!isViewCreated) return;

        bleStateIv.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setBleStateColor(int color) {
        if(!isViewCreated) return;

        bleStateIv.setColorFilter(color);
    }

    /**
     * Draws a radius-by-radius square at the last touch point with a 4 px stroke and a fade after
     * SCREEN_CLEAR_DELAY.
     */
    public void drawAutoFocusRect(int color, int radius, boolean fill) {
        mOverlayFocusView.setFadeAfter(SCREEN_CLEAR_DELAY);
        mOverlayFocusView.setStrokeWidth(4);
        mOverlayFocusView.setDrawingColor(color);
        mOverlayFocusView.drawRect(autoFocusX, autoFocusY, radius, radius, fill);
    }

    /**
     * Places and styles the capture frame for a crop mode; "none", "max", "document" and "id1"
     * size the frame and any other name gives a zero base size. A null cropFrame throws
     * NullPointerException at the string switch.
     */
    public void drawFrame(final String cropFrame, final int strokeColor) {
        if(!isViewCreated) return;

        // In full-screen preview the guideline moves: in portrait it starts below the main status
        // text once that view is laid out; orientation 2 pins it to the start and other
        // orientations to the end.
        if (isFullScreenPreview && guideLine != null) {
            if (orientation == 0) {
                mMainStatusTv.post(new Runnable() {
                    @Override
                    public void run() {
                        guideLine.setGuidelineBegin(mMainStatusTv.getBottom());
                    }
                });
            } else if (orientation == 2) {
                guideLine.setGuidelineBegin(0);
            } else {
                guideLine.setGuidelineEnd(0);
            }
        }

        mOverlayFrameView.post(new Runnable() {
            @Override
            public void run() {
                // The whole sizing runs after layout so the overlay's measured size is available.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mOverlayFrameView.getLayoutParams();
                // The overlay size is measured once and cached for later frames
                if(mOverlayFrameViewWidth == 0 || mOverlayFrameViewHeight == 0) {
                    mOverlayFrameViewWidth = mOverlayFrameView.getWidth();
                    mOverlayFrameViewHeight = mOverlayFrameView.getHeight();
                }
                int width = mOverlayFrameViewWidth;
                int height = mOverlayFrameViewHeight;

                // "none" and "max" limit the overlay to the preview size; in landscape the preview
                // width and height are swapped to match the rotated layout.
                switch (cropFrame) {
                    case "none":
                    case "max":
                        if (orientation == 0) {
                            width = Math.min(width, frameWidth);
                            height = Math.min(height, frameHeight);
                        } else {
                            width = Math.min(width, frameHeight);
                            height = Math.min(height, frameWidth);
                        }
                        break;
                    case "document":
                        if (orientation == 0) {
                            width = Math.min(width, frameWidth);
                            height = (int) (mOverlayFrameViewWidth / DOCUMENT_PORTRAIT);
                        } else {
                            height = Math.min(height, frameWidth);
                            width = (int) (height * DOCUMENT_LANDSCAPE);
                        }
                        break;
                    // The frame is fitted to the available width first, then shrunk if too tall.
                    // Width 1000 and ratio 1.5 give height 666; with a height limit of 600 the
                    // result becomes 600 high and 900 wide. Landscape fits the height first and
                    // shrinks the width in the same way.
                    case "id1":
                        if(orientation == 0) {
                            width = Math.min(width, frameWidth);
                            double portraitAspectRatio = ProxyParamsCustomization.getCameraFramePortraitAspectRatio(cropFrame, mIsDoublePageSpread, mSelectedScenario);
                            height = (int) (width / portraitAspectRatio);

                            if(height > Math.min(mOverlayFrameViewHeight, frameHeight)) {
                                height = Math.min(mOverlayFrameViewHeight, frameHeight);
                                width = (int) (height * portraitAspectRatio);
                            }
                        } else {
                            double landscapeAspectRatio = ProxyParamsCustomization.getCameraFrameLandscapeAspectRatio(cropFrame, mIsDoublePageSpread, mSelectedScenario);
                            height = Math.min(mOverlayFrameViewHeight, frameWidth);
                            width = (int) (height * landscapeAspectRatio);

                            if(width > Math.min(mOverlayFrameViewWidth, frameHeight)) {
                                width = Math.min(mOverlayFrameViewWidth, frameHeight);
                                height = (int) (width / landscapeAspectRatio);
                            }
                        }
                        break;
                    default:
                        width = 0;
                        height = 0;
                        break;
                }

                // Spacing comes off both sides, and in portrait the offset width also comes off
                // both sides; width 1000, spacing 16 and offset 20 give 1000 - 32 - 40 = 928.
                int frameFinalWidth = (int) (width - 2 * reg_frame_spacing);
                if (orientation == 0)
                    frameFinalWidth -= 2 * mCameraFrameOffsetWidth;
                int frameFinalHeight = (int) (height - 2 * reg_frame_spacing);

                layoutParams.width = frameFinalWidth;
                // Stored so showAssistAnimation can fit its image to this frame.
                mCalculatedFrameWidth = frameFinalWidth;

                layoutParams.height = frameFinalHeight;
                mCalculatedFrameHeight = frameFinalHeight;

                // Only a portrait frame that is not "max" uses the vertical position multiplier
                // (bias = multiplier / 2); all others stay centred.
                if (orientation == 0 && !cropFrame.equals("max")) {
                    layoutParams.verticalBias = (float) (mCameraFrameVerticalPositionMultiplier * 50 / 100);
                } else {
                    layoutParams.verticalBias = 0.5f;
                }
                mOverlayFrameView.setLayoutParams(layoutParams);

                if (DocumentReader.Instance().initializationResponse.isShowLogo()) {
                    mPoweredBy.setVisibility(View.VISIBLE);
                }

                // Eight values, an x and a y radius for each of the four corners, all equal to
                // mCornerRadius; the same array goes to the preview mask.
                float[] radii = new float[]{ mCornerRadius, mCornerRadius,
                        mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius };

                Shape shape = null;
                switch (cameraFrameShapeType) {
                    case 0:
                        shape = new RoundRectShape(radii, null, radii);
                        break;
                    case 1:
                        // Each bracket is a straight arm of cameraFrameLineLength, a quadratic
                        // curve of mCornerRadius around the corner and a second arm. The top-left
                        // one starts at y = length + radius, rises to y = radius, curves to
                        // (radius, 0) and runs right to x = radius + length.
                        Path path = new Path();
                        //Left-top
                        path.moveTo(0, cameraFrameLineLength + mCornerRadius);
                        path.rLineTo(0, -cameraFrameLineLength);
                        path.quadTo(0, 0, mCornerRadius, 0);
                        path.rLineTo(cameraFrameLineLength, 0);
                        //Left-bottom
                        path.moveTo(cameraFrameLineLength + mCornerRadius, frameFinalHeight);
                        path.rLineTo(-cameraFrameLineLength, 0);
                        path.quadTo(0, frameFinalHeight, 0, frameFinalHeight - mCornerRadius);
                        path.rLineTo(0, -cameraFrameLineLength);
                        //Right-top
                        path.moveTo(frameFinalWidth - cameraFrameLineLength - mCornerRadius, 0);
                        path.rLineTo(cameraFrameLineLength, 0);
                        path.quadTo(frameFinalWidth, 0, frameFinalWidth, mCornerRadius);
                        path.rLineTo(0, cameraFrameLineLength);
                        //Right-bottom
                        path.moveTo(frameFinalWidth - cameraFrameLineLength - mCornerRadius, frameFinalHeight);
                        path.rLineTo(cameraFrameLineLength, 0);
                        path.quadTo(frameFinalWidth, frameFinalHeight, frameFinalWidth, frameFinalHeight - mCornerRadius);
                        path.rLineTo(0, -cameraFrameLineLength);

                        // The path is drawn in frame coordinates, so the frame size is given as
                        // the shape's standard size and the path scales with the drawable bounds.
                        shape = new PathShape(path, frameFinalWidth, frameFinalHeight);
                        break;
                }
                ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
                final Paint paint = shapeDrawable.getPaint();
                if (cameraFrameLineCap != null) {
                    paint.setStrokeCap(cameraFrameLineCap);
                }
                paint.setColor(strokeColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(mCameraFrameBorderWidth);
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shapeDrawable});
                // The stroke is centred on the outline, so insetting by half the border width
                // keeps it inside the view; an 8 px border gives a 4 px inset.
                int inset = mCameraFrameBorderWidth / 2;
                layerDrawable.setLayerInset(0, inset, inset, inset, inset);

                // With "none" the frame is still sized and the mask still updated, but no outline
                // is drawn.
                if (cropFrame.equals("none"))
                    layerDrawable = null;

                mOverlayFrameView.setBackground(layerDrawable);
                mPreviewMaskView.setRadius(radii);
                // The listener removes itself after its first call, so each drawFrame adds it
                // again to update the mask once for the new layout.
                mOverlayFrameView.addOnLayoutChangeListener(mOverlayFrameViewListener);

                try {
                    mBackgroundIv.setImageDrawable(customDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * After the frame's layout changes, the mask gets the frame rectangle in preview-layout
     * coordinates and is redrawn.
     */
    private final View.OnLayoutChangeListener mOverlayFrameViewListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            mPreviewMaskView.setRect(getClippedFrameRect());
            mPreviewMaskView.invalidate();

            mOverlayFrameView.removeOnLayoutChangeListener(mOverlayFrameViewListener);
        }
    };

    /**
     * Returns null before the views exist; otherwise the frame's drawing rectangle is translated
     * into the preview layout's coordinate space.
     */
    public Rect getClippedFrameRect() {
        if(!isViewCreated || mOverlayFrameView == null || mPreviewLayout == null) return null;

        Rect rect = new Rect();
        mOverlayFrameView.getDrawingRect(rect);
        mPreviewLayout.offsetDescendantRectToMyCoords(mOverlayFrameView, rect);

        return rect;
    }

    /**
     * When displayOrientation differs from LayoutOrientation.getDegreeValue(0), width and height
     * are swapped, so a 1920x1080 preview becomes frameWidth 1080 and frameHeight 1920.
     */
    public void setCameraPreviewSize(int displayOrientation, int width, int height) {
        if(displayOrientation != LayoutOrientation.getDegreeValue(0)) {
            this.frameHeight = width;
            this.frameWidth = height;
        } else {
            this.frameHeight = height;
            this.frameWidth = width;
        }
    }

    public void setCameraFrameCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
    }

    public void setSelectedScenario(DocumentReaderScenarioFull mFieldsScenario) {
        this.mSelectedScenario = mFieldsScenario;
    }

    public void setDoublePageSpread(boolean isDoublePageSpread) {
        this.mIsDoublePageSpread = isDoublePageSpread;
    }

    /**
     * Setting text also makes the metadata label visible.
     */
    public void setMetaDataText(String text) {
        if(!isViewCreated) return;

        mMetaDataTv.setText(text);
        setMetaDataVisibility(true);
    }

    public void setMetaDataVisibility(boolean isVisible) {
        if(!isViewCreated) return;

        if (isVisible)
            mMetaDataTv.setVisibility(View.VISIBLE);
        else
            mMetaDataTv.setVisibility(View.INVISIBLE);
    }

    public void setCameraFrameOffsetWidth(int cameraFrameOffsetWidth) {
        this.mCameraFrameOffsetWidth = cameraFrameOffsetWidth;
    }

    /**
     * Read by drawFrame for the frame's vertical bias in portrait crop modes other than "max".
     */
    private double mCameraFrameVerticalPositionMultiplier;
    public void setCameraFrameVerticalPositionMultiplier(double cameraFrameVerticalPositionMultiplier) {
        this.mCameraFrameVerticalPositionMultiplier = cameraFrameVerticalPositionMultiplier;
    }

    //Light button methods
    public void setLightBtnImageDrawable(Drawable drawable) {
        if(!isViewCreated) return;

        mLightBtn.setImageDrawable(drawable);
    }

    public void setLightBtnVisible(boolean isVisible) {
        if(!isViewCreated) return;

        if (isVisible)
            mLightBtn.setVisibility(View.VISIBLE);
        else
            mLightBtn.setVisibility(View.INVISIBLE);
    }

    //Change frame button methods
    public void setChangeFrameBtnImageDrawable(Drawable drawable) {
        if(!isViewCreated) return;

        mChangeFrameBtn.setImageDrawable(drawable);
    }

    public void setChangeFrameBtnVisible(boolean isVisible) {
        if(!isViewCreated) return;

        if (isVisible)
            mChangeFrameBtn.setVisibility(View.VISIBLE);
        else
            mChangeFrameBtn.setVisibility(View.INVISIBLE);
    }

    //Capture button methods
    public void setCaptureBtnImageDrawable(Drawable drawable) {
        if(!isViewCreated) return;

        mCaptureBtn.setImageDrawable(drawable);
    }

    public void setCaptureBtnVisible(boolean isVisible) {
        if(!isViewCreated) return;

        if (isVisible)
            mCaptureBtn.setVisibility(View.VISIBLE);
        else
            mCaptureBtn.setVisibility(View.INVISIBLE);
    }

    public void setCaptureBtnEnable(boolean isEnable) {
        if(!isViewCreated) return;

        mCaptureBtn.setEnabled(isEnable);
    }

    //Camera swap button methods
    public void setCameraSwapBtnImageDrawable(Drawable drawable) {
        if(!isViewCreated) return;

        mCameraSwapBtn.setImageDrawable(drawable);
    }

    public void setCameraSwapBtnVisible(boolean isVisible) {
        if(!isViewCreated) return;

        if (isVisible)
            mCameraSwapBtn.setVisibility(View.VISIBLE);
        else
            mCameraSwapBtn.setVisibility(View.INVISIBLE);
    }

    public void setSwapButtonEnable(boolean isEnable) {
        if(!isViewCreated) return;

        mCameraSwapBtn.setEnabled(isEnable);
    }

    //Close button methods
    public void setCloseBtnImageDrawable(Drawable drawable) {
        if(!isViewCreated) return;

        mCloseBtn.setImageDrawable(drawable);
    }

    public void setCloseBtnVisible(boolean isVisible) {
        if(!isViewCreated) return;

        if (isVisible)
            mCloseBtn.setVisibility(View.VISIBLE);
        else
            mCloseBtn.setVisibility(View.INVISIBLE);
    }

    public void setCloseButtonEnable(boolean isEnable) {
        if(!isViewCreated) return;

        mCloseBtn.setEnabled(isEnable);
    }

    /**
     * Runs the light button's click listener, which, once onResume has attached it, reports the
     * button's id through onButtonClicked.
     */
    public void lightButtonCallOnClick() {
        if(!isViewCreated) return;

        mLightBtn.callOnClick();
    }

    public void setIsFullScreenPreview(boolean isFullScreenPreview) {
        this.isFullScreenPreview = isFullScreenPreview;
    }

    public void setLightButtonEnable(boolean isEnable) {
        if(!isViewCreated) return;

        mLightBtn.setEnabled(isEnable);
    }

    /**
     * The layout parameters are changed in place, making the capture, light, swap, close and
     * change-frame buttons squares of toolbarHeight; the skip-page button keeps its size.
     */
    public void setToolbarHeight(int toolbarHeight) {
        if(!isViewCreated) return;

        mCaptureBtn.getLayoutParams().width = toolbarHeight;
        mCaptureBtn.getLayoutParams().height = toolbarHeight;
        mLightBtn.getLayoutParams().width = toolbarHeight;
        mLightBtn.getLayoutParams().height = toolbarHeight;
        mCameraSwapBtn.getLayoutParams().width = toolbarHeight;
        mCameraSwapBtn.getLayoutParams().height = toolbarHeight;
        mCloseBtn.getLayoutParams().width = toolbarHeight;
        mCloseBtn.getLayoutParams().height = toolbarHeight;
        mChangeFrameBtn.getLayoutParams().width = toolbarHeight;
        mChangeFrameBtn.getLayoutParams().height = toolbarHeight;
    }

    //Callbacks
    public interface UICallbacks {
        /**
         * Receives the view id of whichever of the six buttons was clicked.
         */
        void onButtonClicked(int id);

        /**
         * Called with true when an assist or flip animation starts and with false when its final
         * fade ends.
         */
        void onAnimationShowing(boolean isShowing);

        /**
         * Called from onViewCreated once the views are found and the UI setters are active.
         */
        void onUiReady();

        /**
         * Receives every touch on the focus overlay, after its coordinates have been stored for
         * drawAutoFocusRect.
         */
        void onFragmentTouchEvent(MotionEvent motionEvent);
    }
}
