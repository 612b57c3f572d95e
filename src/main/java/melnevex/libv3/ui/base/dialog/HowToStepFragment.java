/*
 * Shows one step of a multi-step how-to walkthrough: a step image, an optional rich-text
 * description, and either a next or a finish button. The constructor fixes the step index and
 * layout variant, onCreateView inflates the layout and looks up its views, and onStart fills those
 * views, so onStart depends on onCreateView having run. onStart picks the image set by checking
 * whether the app folder name resource equals StorageManager.folderName. In the matching case
 * Html.fromHtml calls back into getDrawable for each inline img tag. Next forwards to the optional
 * Callback, and finish goes to the subclass's onFinish.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ui.Callback;
import melnevex.lib.ScreenUtils;
import melnevex.lib.config.StorageManager;
import melnevex.libv3.ui.base.FragmentTabs;

/**
 * Abstract so each host supplies onFinish; it acts as its own Html.ImageGetter for the step
 * descriptions.
 */
public abstract class HowToStepFragment extends Fragment implements Html.ImageGetter {

    /**
     * Images for the HTML-description branch, indexed by stepIndex in parallel with stepHtmlTexts,
     * so both arrays must keep the same length of five.
     */
    public static final int[] stepImages = new int[]{
            melnevex.libv3.R.drawable.howToStep1,
            melnevex.libv3.R.drawable.howToStep2,
            melnevex.libv3.R.drawable.howToStep3,
            melnevex.libv3.R.drawable.howToStep4,
            melnevex.libv3.R.drawable.howToStep5
    };
    /**
     * Used when layoutVariant is 1; its six entries allow stepIndex 0 to 5.
     */
    public static final int[] primaryStepImages = new int[]{
            melnevex.libv3.R.drawable.howToPrimary1,
            melnevex.libv3.R.drawable.howToPrimary2,
            melnevex.libv3.R.drawable.howToPrimary3,
            melnevex.libv3.R.drawable.howToPrimary4,
            melnevex.libv3.R.drawable.howToPrimary5,
            melnevex.libv3.R.drawable.howToPrimary6,
    };
    /**
     * Used for any layoutVariant other than 1; its six entries allow stepIndex 0 to 5.
     */
    public static final int[] secondaryStepImages = new int[]{
            melnevex.libv3.R.drawable.howToSecondary1,
            melnevex.libv3.R.drawable.howToSecondary2,
            melnevex.libv3.R.drawable.howToSecondary3,
            melnevex.libv3.R.drawable.howToSecondary4,
            melnevex.libv3.R.drawable.howToSecondary5,
            melnevex.libv3.R.drawable.howToSecondary6
    };

    private final String highlightColor = "#FF3048";

    private final String step1Html = "<img src ='img_num_how_to_melnevex_1.png'> LOGIN ผ่าน <img src ='img_facebook_how_to_melnevex.png' align=\"top\" ><FONT COLOR=\"#3b5998\"> Facebook </FONT> ง่ายกว่า มีสิทธิ์ <FONT COLOR=\"#FF3048\">รับหนังสือฟรีทุกสัปดาห์</FONT>";
    private final String step2Html = "<img src ='img_num_how_to_melnevex_2.png'><FONT COLOR=\"#FF3048\"> เมนูด้านข้าง </FONT>สามารถกดเพื่อเข้าดู โปรโมชั่นหรือเลือกหมวดหมู่หนังสือได้";
    private final String step3Html = "<img src ='img_num_how_to_melnevex_3.png'> เลือกหมวดหมู่ <FONT COLOR=\"#FF3048\"> หนังสือ แมกกาซีน หนังสือพูดได้ </FONT>ที่ชอบและสามารถ<FONT COLOR=\"#FF3048\"> \"กด Follow\" </FONT>เพื่อติดตาม";
    private final String step4Html = "<img src ='img_num_how_to_melnevex_4.png'> ตามหาหนังสือ แมกกาซีน หนังสือพูดได้ เล่มโปรด <FONT COLOR=\"#FF3048\"> ไปที่ปุ่มค้นหาและพิมพ์ชื่อหนังสือ แมกกาซีน ชื่อผู้แต่ง ได้เลย </FONT>";
    private final String step5Html = "<img src ='img_num_how_to_melnevex_5.png'> เจอแล้ว สามารถทดลองอ่าน หรือฟังก่อนได้ โดยกดที่ <FONT COLOR=\"#FF3048\"> Preview หนังสือ </FONT>หรือถ้าถูกใจ <FONT COLOR=\"#FF3048\">กดปุ่ม Buy </FONT>ซื้อได้เลย";
    /**
     * Indexed by stepIndex together with stepImages; each entry's first img source is resolved by
     * getDrawable.
     */
    private final String[] stepHtmlTexts = new String[]{
            step1Html,
            step2Html,
            step3Html,
            step4Html,
            step5Html
    };
    /**
     * Zero-based position in whichever image array onStart selects; it must be below that array's
     * length.
     */
    private int stepIndex;
    private Button finishButton, nextButton;
    private TextView descriptionText;
    private ImageView stepImage;
    private View rootView;
    private RelativeLayout containerLayout;
    /**
     * The value 1 selects the primary layout and images, and every other value selects the
     * secondary ones.
     */
    private int layoutVariant = 1;
    /**
     * Null when the two-argument constructor is used, in which case the next button does nothing.
     */
    private Callback listener;

    public HowToStepFragment(int stepIndex, int layoutVariant) {
        this.stepIndex = stepIndex;
        this.layoutVariant = layoutVariant;
    }

    public HowToStepFragment(int stepIndex, int layoutVariant, Callback listener) {
        this.listener = listener;
        this.stepIndex = stepIndex;
        this.layoutVariant = layoutVariant;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The two layouts are expected to share the button, text and image ids looked up below.
        if (layoutVariant == 1) {
            rootView = inflater.inflate(melnevex.libv3.R.layout.howToStepPrimary, container, false);
        } else {
            rootView = inflater.inflate(melnevex.libv3.R.layout.howToStepSecondary, container, false);
        }
        finishButton = (Button) rootView.findViewById(melnevex.libv3.R.id.finishButton);
        nextButton = (Button) rootView.findViewById(melnevex.libv3.R.id.nextButton);
        descriptionText = (TextView) rootView.findViewById(melnevex.libv3.R.id.descriptionText);
        stepImage = (ImageView) rootView.findViewById(melnevex.libv3.R.id.stepImage);

        // Smaller text on narrow screens
        if (ScreenUtils.pxToDp(ScreenUtils.getScreenWidth((Context) FragmentTabs.activity), FragmentTabs.activity) < 350) {
            // The width in pixels is converted to dp before the 350 comparison, so the threshold
            // does not depend on screen density; setTextSize takes scaled pixels here.
            descriptionText.setTextSize(15);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the build whose folder name matches shows the HTML step descriptions
        if (!getResources().getString(melnevex.libv3.R.string.appFolderName).equals(StorageManager.folderName)) {

            // In this branch the description text is left as the layout defines it, and only the
            // image and buttons change.
            if (layoutVariant == 1) {
                stepImage.setImageResource(primaryStepImages[stepIndex]);
                if (stepIndex == primaryStepImages.length - 1) {
                    finishButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                    finishButton.setVisibility(View.GONE);
                }
            } else {
                stepImage.setImageResource(secondaryStepImages[stepIndex]);
                // For example, stepIndex 0 hides both buttons, stepIndex 5 shows only finish, and
                // 1 to 4 show only next.
                if (stepIndex == 0) {
                    finishButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                } else if (stepIndex == secondaryStepImages.length - 1) {
                    finishButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                    finishButton.setVisibility(View.GONE);
                }
            }


        } else {

            stepImage.setImageResource(stepImages[stepIndex]);
            // Passing this as the ImageGetter makes each img tag resolve through getDrawable; the
            // null tag handler means unknown tags get default handling.
            Spanned spanned = Html.fromHtml(stepHtmlTexts[stepIndex], HowToStepFragment.this, null);
            descriptionText.setText(spanned);

            // With five entries, stepIndex 4 is the last step and shows finish instead of next.
            if (stepIndex == stepImages.length - 1) {
                finishButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.GONE);
            }

        }

        // Listeners are attached on every onStart, replacing the previous ones rather than
        // stacking.
        if (finishButton != null) {
            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFinish();
                }
            });
        }

        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host decides what next does, for example advancing a pager.
                    if (listener != null) {
                        listener.invoke();
                    }
                }
            });
        }
    }

    /**
     * Called when the finish button is tapped on the last step.
     */
    public abstract void onFinish();

    // Resolves the inline <img> sources used in the step texts
    @Override
    public Drawable getDrawable(String source) {
        // Each ternary below keeps the previous value unless its name matches, so the one matching
        // source name decides the resource.
        int drawableResInt = 0;

        drawableResInt = source.equals("img_num_how_to_melnevex_1.png") ? melnevex.libv3.R.drawable.stepNumber1 : drawableResInt;
        drawableResInt = source.equals("img_num_how_to_melnevex_2.png") ? melnevex.libv3.R.drawable.stepNumber2 : drawableResInt;
        drawableResInt = source.equals("img_num_how_to_melnevex_3.png") ? melnevex.libv3.R.drawable.stepNumber3 : drawableResInt;
        drawableResInt = source.equals("img_num_how_to_melnevex_4.png") ? melnevex.libv3.R.drawable.stepNumber4 : drawableResInt;
        drawableResInt = source.equals("img_num_how_to_melnevex_5.png") ? melnevex.libv3.R.drawable.stepNumber5 : drawableResInt;
        drawableResInt = source.equals("img_facebook_how_to_melnevex.png") ? melnevex.libv3.R.drawable.facebookIcon : drawableResInt;
        // The wrapper adds the resolved image as its only level, 0 to 0, which is the default
        // level.
        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = getResources().getDrawable(drawableResInt);
        d.addLevel(0, 0, empty);
        // Html lays out inline images by their bounds, so sizing to the intrinsic width and height
        // shows the icon at its natural size.
        d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
        return d;

    }
}
