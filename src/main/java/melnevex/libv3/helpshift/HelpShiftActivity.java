/*
 * Runs a support-report form. It collects four text fields and a message, lets the user attach up
 * to three images, uploads them, and hands the message and attachments to a dialog fragment. Each
 * field row switches between a read-only label and an editable field, and one shared watcher
 * recomputes formValid on every edit. Picking images starts a three-stage chain: fetch one upload
 * target per new image, PUT each file to its target with OkHttp, then submit each target, and
 * finally store the target URLs without their query strings as image names. The lists uploadUrls,
 * imageNames and selectedMedia and the stage counters are shared by these callbacks and must stay
 * aligned by index.
 */
package melnevex.libv3.helpshift;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.config.StorageManager;
import melnevex.lib.request.ServiceUrls;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.R;
import melnevex.libv3.callback.IndexedValueListener;
import melnevex.libv3.callback.ValueListener;
import melnevex.libv3.helpshift.adapter.MediaPreviewAdapter;
import melnevex.libv3.helpshift.model.ReportDataResponse;
import melnevex.libv3.helpshift.model.StringValueResponse;
import melnevex.libv3.helpshift.request.ReportDetailRequest;
import melnevex.libv3.helpshift.request.StringValueRequest;
import melnevex.libv3.utilities.LoadingDialog;
import melnevex.libv3.utilities.MediaPicker;
import melnevex.libv3.utilities.MediaPreviewModel;
import melnevex.libv3.utilities.MediaType;
import melnevex.libv3.utilities.SpacingItemDecoration;

public class HelpShiftActivity extends ObAppCompatActivity implements MediaPicker.PickerCallback {

    /**
     * Its second right icon works as the close button, wired in setupListeners.
     */
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ImageView attachButton;
    /**
     * Each row pairs a label and a field. Tapping the row hides the label and shows the field;
     * losing focus copies the text back into the label.
     */
    private LinearLayout firstRow, secondRow, thirdRow, fourthRow;
    private EditText firstField, secondField, thirdField, fourthField;
    private TextView firstLabel, secondLabel, thirdLabel, fourthLabel;
    private EditText messageField;
    private TextView submitButton;
    /**
     * True only when all five inputs hold at least one character. The submit handler reads it to
     * choose between marking empty fields and opening the fragment.
     */
    private boolean formValid;
    private MediaPreviewAdapter mediaAdapter;
    private OkHttpClient httpClient;
    private LoadingDialog loadingDialog;
    private LinearLayoutManager layoutManager;
    /**
     * Caps the size of selectedMedia. It drives the attach button state and the image slot count
     * in countAvailableSlots.
     */
    protected static final int MAX_MEDIA = 3;
    /**
     * Holds one upload target per item, aligned by index with selectedMedia. Entries from
     * baseIndex onward belong to the batch in flight and are cleared on any failure.
     */
    private List<String> uploadUrls;
    /**
     * Holds upload targets with the query string removed. They are appended only after a whole
     * batch has submitted, so the list's size equals the number of fully uploaded items.
     */
    private List<String> imageNames;
    /**
     * Becomes the same list object as selectedMedia on a valid submit, and stays null until then.
     */
    private ArrayList<MediaPreviewModel> previewList;
    /**
     * Holds every attached item, both uploaded ones and those of a batch still uploading.
     */
    private ArrayList<MediaPreviewModel> selectedMedia = new ArrayList<MediaPreviewModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_shift);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Shown while an upload chain runs, and dismissed when it finishes or at any failure.
        loadingDialog = new LoadingDialog(this).buildWithMessage(getResources().getString(R.string.loading_message));
        // Fresco must be initialized before the Fresco-based image viewer in showImageViewer loads
        // anything.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
                .setResizeAndRotateEnabledForNetwork(true)
                .setDownsampleEnabled(true).build();
        Fresco.initialize(this, config);
        // These 60-second limits govern the file PUTs in uploadImages.
        httpClient = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();

        // initViews must come first because setupListeners dereferences every view it looks up.
        initViews();
        setupListeners();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // onCreateView runs for each view the inflater creates, so the soft keyboard stays hidden
        // when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return super.onCreateView(name, context, attrs);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar_sub_setting);
        recyclerView = findViewById(R.id.recyclerView);
        attachButton = findViewById(R.id.btn_attach);
        firstRow = findViewById(R.id.ll_name);
        secondRow = findViewById(R.id.ll_email);
        thirdRow = findViewById(R.id.ll_title);
        fourthRow = findViewById(R.id.ll_conName);
        firstField = findViewById(R.id.et_name);
        secondField = findViewById(R.id.et_email);
        thirdField = findViewById(R.id.et_message_title);
        fourthField = findViewById(R.id.et_conName);
        firstLabel = findViewById(R.id.tv_name);
        secondLabel = findViewById(R.id.tv_email);
        thirdLabel = findViewById(R.id.tv_title);
        fourthLabel = findViewById(R.id.tv_conName);
        messageField = findViewById(R.id.et_message_content);
        submitButton = findViewById(R.id.tv_button_submit);
        submitButton.setEnabled(true);
    }

    /**
     * The submit button is enabled in both branches, so a tap on an incomplete form still reaches
     * the submit handler. Only formValid changes.
     */
    private void updateSubmitState() {
        if (firstField.getText().length() == 0 || secondField.getText().length() == 0 || thirdField.getText().length() == 0
                || fourthField.getText().length() == 0 || messageField.getText().length() == 0) {
            submitButton.setEnabled(true);
            formValid = false;
        } else {
            submitButton.setEnabled(true);
            formValid = true;
        }
    }

    /**
     * Shared by all five inputs, so any character change anywhere re-evaluates the form.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitState();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void setupListeners() {
        // These lists are created here rather than in their declarations, so setupListeners must
        // run before any upload starts.
        uploadUrls = new ArrayList<>();
        imageNames = new ArrayList<>();
        firstRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstLabel.setVisibility(View.GONE);
                firstField.setVisibility(View.VISIBLE);
                firstField.requestFocus();
                secondField.setFocusableInTouchMode(true);
                // Calling showSoftInput after requestFocus opens the keyboard for the field that
                // has just become visible.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                assert imm != null;
                imm.showSoftInput(firstField, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        secondRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondLabel.setVisibility(View.GONE);
                secondField.setVisibility(View.VISIBLE);
                secondField.requestFocus();
                secondField.setFocusableInTouchMode(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                assert imm != null;
                imm.showSoftInput(secondField, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        thirdRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thirdLabel.setVisibility(View.GONE);
                thirdField.setVisibility(View.VISIBLE);
                thirdField.requestFocus();
                secondField.setFocusableInTouchMode(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                assert imm != null;
                imm.showSoftInput(thirdField, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        fourthRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fourthLabel.setVisibility(View.GONE);
                fourthField.setVisibility(View.VISIBLE);
                fourthField.requestFocus();
                secondField.setFocusableInTouchMode(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                assert imm != null;
                imm.showSoftInput(fourthField, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        firstField.addTextChangedListener(textWatcher);
        // When the field loses focus, its text moves to the label. An empty field leaves an empty
        // label, which then shows its hint.
        firstField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    firstLabel.setText(firstField.getText().toString());
                    firstField.setVisibility(View.GONE);
                    firstLabel.setVisibility(View.VISIBLE);
                }
            }
        });

        secondField.addTextChangedListener(textWatcher);
        secondField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    secondLabel.setText(secondField.getText().toString());
                    secondField.setVisibility(View.GONE);
                    secondLabel.setVisibility(View.VISIBLE);
                }
            }
        });

        thirdField.addTextChangedListener(textWatcher);
        thirdField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    thirdLabel.setText(thirdField.getText().toString());
                    thirdField.setVisibility(View.GONE);
                    thirdLabel.setVisibility(View.VISIBLE);
                }
            }
        });

        fourthField.addTextChangedListener(textWatcher);
        fourthField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    fourthLabel.setText(fourthField.getText().toString());
                    fourthField.setVisibility(View.GONE);
                    fourthLabel.setVisibility(View.VISIBLE);
                }
            }
        });

        messageField.addTextChangedListener(textWatcher);
        messageField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        // Sets formValid from the current text once, before any edit occurs.
        updateSubmitState();

        toolbar.setSecondRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Adds spacing between the horizontally scrolled attachment previews.
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(this, true);
        itemDecoration.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.addItemDecoration(itemDecoration);
        mediaAdapter = new MediaPreviewAdapter();
        // Removing an uploaded attachment drops the same index from every aligned list. It also steps every
        // stage counter back by one, so the next batch starts its indexes at the right position.
        // For example, with 3 uploaded, removing one leaves the counters at 2.
        mediaAdapter.setPositionListener(new ValueListener<Integer>() {
            @Override
            public void onValueChanged(Integer value) {
                // An item from a batch still in flight has no imageNames entry, so for it only
                // selectedMedia and the adapter lose the index.
                selectedMedia.remove((int) value);
                if (value < imageNames.size()) {
                    uploadUrls.remove((int) value);
                    imageNames.remove((int) value);
                    uploadIndex--;
                    imageIndex--;
                    submitIndex--;
                }
                mediaAdapter.removeItemAt(value);
                // With one item left, the adapter and layout manager are detached and re-attached,
                // so the list fully rebinds. With more items, a single removal notice is used.
                if (selectedMedia.size() == 1) {
                    mediaAdapter.notifyItemRemoved((int) value);
                    recyclerView.setAdapter((RecyclerView.Adapter) null);
                    recyclerView.setLayoutManager((RecyclerView.LayoutManager) null);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(mediaAdapter);
                    mediaAdapter.notifyDataSetChanged();
                } else {
                    mediaAdapter.notifyItemRemoved((int) value);
                }
                // Removing an item can free a slot, so the attach button is re-evaluated.
                updateAddButton();
            }
        });
        // A tap opens the full-screen viewer at the tapped index.
        mediaAdapter.setItemClickListener(new IndexedValueListener<MediaPreviewModel>() {
            @Override
            public void onValueSelected(MediaPreviewModel data, int index) {
                showImageViewer(selectedMedia, index);
            }
        });

        // Kept in a field so the removal listener and finishUpload can re-attach the same
        // instance.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mediaAdapter);
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On an incomplete form, each empty input gets the required-field hint in the
                // required colour, and nothing is sent.
                if (!formValid) {
                    if (firstField.getText().length() == 0) {
                        firstLabel.setHint(getResources().getString(R.string.required_field));
                        firstLabel.setHintTextColor(androidx.core.content.ContextCompat.getColor(HelpShiftActivity.this, R.color.required_hint));
                    }

                    if (secondField.getText().length() == 0) {
                        secondLabel.setHint(getResources().getString(R.string.required_field));
                        secondLabel.setHintTextColor(androidx.core.content.ContextCompat.getColor(HelpShiftActivity.this, R.color.required_hint));
                    }

                    if (thirdField.getText().length() == 0) {
                        thirdLabel.setHint(getResources().getString(R.string.required_field));
                        thirdLabel.setHintTextColor(androidx.core.content.ContextCompat.getColor(HelpShiftActivity.this, R.color.required_hint));
                    }

                    if (fourthField.getText().length() == 0) {
                        fourthLabel.setHint(getResources().getString(R.string.required_field));
                        fourthLabel.setHintTextColor(androidx.core.content.ContextCompat.getColor(HelpShiftActivity.this, R.color.required_hint));
                    }

                    if (messageField.getText().length() == 0) {
                        messageField.setHint(getResources().getString(R.string.required_field));
                        messageField.setHintTextColor(androidx.core.content.ContextCompat.getColor(HelpShiftActivity.this, R.color.required_hint));
                    }

                } else {

                    // The email is checked only at submit time, against Patterns.EMAIL_ADDRESS.
                    if (!isValidEmail(secondField.getText().toString())) {
                        Toast.makeText(HelpShiftActivity.this, getResources().getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
                    } else {
                        HelpShiftFragment fragment = new HelpShiftFragment();
                        fragment.setSubject(messageField.getText().toString());
                        // previewList is the same object as selectedMedia, so the loop below also
                        // rewrites paths inside selectedMedia. Items without an uploaded name keep
                        // their local file path.
                        previewList = selectedMedia;

                        // Only items with an entry in imageNames, i.e. those that finished
                        // uploading through finishUpload, get their uploaded name.
                        for (int i = 0; i < previewList.size() && i < imageNames.size(); i++) {
                            previewList.get(i).setLocalPath(imageNames.get(i));
                        }

                        // The fragment receives only the message text as its subject, plus the
                        // attachment list.
                        fragment.setAttachments(previewList);
                        fragment.show(getSupportFragmentManager(), HelpShiftFragment.class.getName());
                    }
                }
            }
        });
        updateAddButton();
    }

    /**
     * At MAX_MEDIA items the button is disabled and dimmed to 0.3 alpha. Below the cap it is fully
     * opaque.
     */
    private void updateAddButton() {
        if (selectedMedia.size() < MAX_MEDIA) {
            attachButton.setEnabled(true);
            attachButton.setAlpha(1.0f);
        } else {
            attachButton.setEnabled(false);
            attachButton.setAlpha(0.3f);
        }
    }

    private boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The picker is limited to the free slots. For example, with 1 item attached it may return up
     * to 3 - 1 = 2 images.
     */
    protected void pickImage() {
        int allowNum = countAvailableSlots(MediaType.IMAGE);
        if (allowNum > 0) {
            MediaPicker.pickImages(this, allowNum, this);
        } else {
            checkMediaType(MediaType.IMAGE);
        }
    }

    private void checkMediaType(MediaType type) {
        if (selectedMedia.size() != MAX_MEDIA) {
            switch (type) {
                default:
                    break;
            }
        }
    }

    /**
     * For IMAGE the result is the number of free slots, for example 3 - 2 = 1. VIDEO and AUDIO
     * allow 1 only while under the cap and while no item of that type exists; otherwise 0. Other
     * types get 0.
     */
    private int countAvailableSlots(MediaType type) {
        switch (type) {
            case VIDEO:
                if (selectedMedia.size() < MAX_MEDIA) {
                    for (MediaPreviewModel model : selectedMedia) {
                        if (model.getImage() == MediaType.VIDEO) {
                            return 0;
                        }
                    }
                    return 1;
                }
                return 0;
            case AUDIO:
                if (selectedMedia.size() < MAX_MEDIA) {
                    for (MediaPreviewModel model : selectedMedia) {
                        if (model.getImage() == MediaType.AUDIO) {
                            return 0;
                        }
                    }
                    return 1;
                }
                return 0;
            case IMAGE:
                return MAX_MEDIA - selectedMedia.size();

            default:
                return 0;
        }
    }

    /**
     * Only IMAGE items open in viewImage. Other types do nothing.
     */
    private void openMedia(MediaPreviewModel data) {
        switch (data.getImage()) {
            case IMAGE: {
                viewImage(data);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Opens the item's local path with an external image viewer.
     */
    private void viewImage(MediaPreviewModel data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(data.getLocalPath()), "image/*");
        // A VmPolicy built with no detections replaces the current one, so StrictMode does not
        // flag the file path URI sent in the intent.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        startActivity(intent);
    }

    /**
     * Converts each picked URI to a file path, appends the new items, then starts the upload chain
     * for them through setTotalCount.
     */
    @Override
    public void onImagesSelected(List<Uri> files) {
        List<MediaPreviewModel> pass = new ArrayList<>();
        for (Uri file : files) {
            MediaPreviewModel model = new MediaPreviewModel();
            model.setLocalPath(com.yalantis.ucrop.util.FileUtils.getPath(this, file));
            model.setImage(MediaType.IMAGE);
            pass.add(model);
        }
        selectedMedia.addAll(pass);
        // setTotalCount assigns the same value again from the list it is given.
        totalCount = selectedMedia.size();
        setTotalCount(selectedMedia);
    }

    @Override
    public void onVideosSelected(List<Uri> files) {

    }

    @Override
    public void onFilesSelected(List<Uri> files) {

    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        // Returns null, so no analytics screen name is given.
        return null;
    }

    @Override
    protected void restoreCore() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requests go through spiceManager, which is started with the activity's visible lifetime
        // and asked to stop in onStop.
        spiceManager.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        spiceManager.shouldStop();
    }

    private com.octo.android.robospice.SpiceManager spiceManager = new com.octo.android.robospice.SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * totalCount is the size of selectedMedia including the new batch. Each stage counter runs
     * from baseIndex up to it. For example, with 1 item uploaded and 2 picked, baseIndex is 1,
     * totalCount is 3, and each stage handles indexes 1 and 2.
     */
    private int totalCount = 0;
    private int uploadIndex = 0;
    private int imageIndex = 0;
    private int submitIndex = 0;
    /**
     * The index where the current batch starts. Every failure handler rolls counters and
     * uploadUrls back to it.
     */
    private int baseIndex = 0;

    /**
     * submitIndex equals the number of items fully submitted, so copying it into baseIndex marks
     * where the new batch begins. The new batch must already be in the list passed in.
     */
    public void setTotalCount(List<MediaPreviewModel> selectedMedia) {
        this.totalCount = selectedMedia.size();
        baseIndex = submitIndex;
        requestUploadTarget();
    }

    // Opens the image picker for the remaining free slots.
    protected void launchImagePicker() {
        MediaPicker.pickImages(this, countAvailableSlots(MediaType.IMAGE), this);
    }

    /**
     * Each call shows the dialog and asks for one upload target. On success it calls itself again
     * until uploadIndex reaches totalCount, and only then starts the file uploads.
     */
    private void requestUploadTarget() {
        loadingDialog.show();
        BaseMelnevexRequest<StringValueResponse> request = buildUploadTargetRequest();
        spiceManager.execute(request, new com.octo.android.robospice.request.listener.RequestListener<StringValueResponse>() {

            @Override
            public void onRequestSuccess(StringValueResponse result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
                // On failure, only the upload counter is rolled back to the batch start. The
                // targets already added to uploadUrls for this batch are dropped.
                uploadUrls.subList(baseIndex, uploadUrls.size()).clear();
                uploadIndex = baseIndex;
                loadingDialog.dismiss();
            }

            public void handleResult(StringValueResponse result) {
                // The target is appended, so its position in uploadUrls matches the item's
                // position in selectedMedia.
                uploadUrls.add(result.getData().getValue());
                uploadIndex++;
                if (uploadIndex < totalCount) {
                    requestUploadTarget();
                } else {
                    uploadImages();
                }
            }
        });
    }

    /**
     * PUTs the file of the item at imageIndex to the target at the same index. Then it moves on to
     * the next item, or to submitImages after the last one.
     */
    public void uploadImages() {
        File file = new File(selectedMedia.get(imageIndex).getLocalPath());
        RequestBody requestBody = RequestBody.create(okhttp3.MediaType.parse(""), file);
        Request request = new Request.Builder()
                .put(requestBody)
                .url(uploadUrls.get(imageIndex))
                .build();
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                // OkHttp runs this callback off the main thread. Posting to the main looper keeps
                // all counter and list changes on one thread.
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        uploadUrls.subList(baseIndex, uploadUrls.size()).clear();
                        uploadIndex = baseIndex;
                        // imageIndex is also rolled back, so a later batch starts its uploads at
                        // baseIndex. submitIndex has not moved for this batch yet.
                        imageIndex = baseIndex;
                        loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull Response response) throws IOException {
                // The chain continues only on a successful status. Any other status is handled
                // like a failed call.
                if (response.isSuccessful()) {
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The counter advances on the main thread before the next upload is
                            // chosen.
                            imageIndex++;
                            if (imageIndex < totalCount) {
                                uploadImages();
                            } else {
                                submitImages();
                            }
                        }
                    });
                } else {
                    // A non-success status runs the same rollback as a network failure.
                    onFailure(call, new IOException(response.message()));
                }
            }
        });
    }

    /**
     * Submits one upload target per call and chains itself until submitIndex reaches totalCount,
     * so the targets are sent one after another in index order.
     */
    private void submitImages() {
        BaseMelnevexRequest<ReportDataResponse> request = buildSubmitRequest(uploadUrls.get(submitIndex));
        spiceManager.execute(request, new com.octo.android.robospice.request.listener.RequestListener<ReportDataResponse>() {

            @Override
            public void onRequestSuccess(ReportDataResponse result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
                uploadUrls.subList(baseIndex, uploadUrls.size()).clear();
                uploadIndex = baseIndex;
                imageIndex = baseIndex;
                // All four counters return to the batch start, so a later pick retries from there.
                submitIndex = baseIndex;
                loadingDialog.dismiss();
            }

            public void handleResult(ReportDataResponse result) {
                // A response whose data is not successful stops the chain and is handled like a
                // request failure.
                if (result.getData().isSuccess()) {
                    submitIndex++;
                    if (submitIndex < totalCount) {
                        submitImages();
                    } else {
                        String[] imageName;
                        // Only this batch's targets are converted. Splitting on "?" keeps the part
                        // before the query; for example, "a/b.jpg?x=1" becomes "a/b.jpg", and a
                        // target without "?" is kept whole.
                        for (int i = baseIndex; i < uploadUrls.size(); i++) {
                            imageName = uploadUrls.get(i).split("\\?");
                            imageNames.add(imageName[0]);
                        }

                        finishUpload();
                    }
                } else {
                    onRequestFailure(null);
                }
            }
        });
    }

    /**
     * Swaps each item's local path for its uploaded name, so the previews and the viewer use the
     * uploaded location. It relies on imageNames having at least as many entries as selectedMedia,
     * which a complete batch provides.
     */
    private void finishUpload() {
        for (int i = 0; i < selectedMedia.size(); i++) {
            selectedMedia.get(i).setLocalPath(imageNames.get(i));
        }
        mediaAdapter.replaceItems(selectedMedia);
        // The adapter and layout manager are detached and re-attached so every preview rebinds
        // with its new path.
        recyclerView.setAdapter((RecyclerView.Adapter) null);
        recyclerView.setLayoutManager((RecyclerView.LayoutManager) null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mediaAdapter);
        mediaAdapter.notifyDataSetChanged();
        loadingDialog.dismiss();
        // A completed batch may bring the list to MAX_MEDIA, so the attach button is re-evaluated.
        updateAddButton();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so MediaPicker can carry on with a pick that was waiting for a
        // permission.
        MediaPicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards picker results to MediaPicker, which reports them through the PickerCallback
        // methods.
        MediaPicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the upload-target URL from the report base URL, the app folder name and the current
     * user's id, each appended in that order.
     */
    public BaseMelnevexRequest<StringValueResponse> buildUploadTargetRequest() {
        String url = ServiceUrls.getReportProblemUrl().concat("/support/app/");
        url = url.concat(StorageManager.folderName);
        url = url.concat("/user/" + UserManager.getInstance().getSession().getAccount().getProfile().getUserId()) + "/report/image/uploadTarget";

        BaseMelnevexRequest<StringValueResponse> api = new StringValueRequest(url);
        return api;
    }

    /**
     * The submit URL has no user id. The target being reported is passed separately to
     * ReportDetailRequest.
     */
    public BaseMelnevexRequest<ReportDataResponse> buildSubmitRequest(String imageUrl) {
        String url = ServiceUrls.getReportProblemUrl().concat("/support/app/");
        url = url.concat(StorageManager.folderName);
        url = url.concat("/image/submit");
        return new ReportDetailRequest(url, imageUrl);
    }

    /**
     * These getters read the field itself, so they return the text even while the row shows its
     * label, since label mode only hides the field.
     */
    public String getFirstText() {
        return firstField.getText().toString();
    }

    public String getSecondText() {
        return secondField.getText().toString();
    }

    public String getThirdText() {
        return thirdField.getText().toString();
    }

    public String getFourthText() {
        return fourthField.getText().toString();
    }

    public String getMessageText() {
        return messageField.getText().toString();
    }

    public int getSelectedCount() {
        return selectedMedia.size();
    }

    /**
     * Returns previewList, not selectedMedia, so it is null until a valid submit has taken place.
     */
    public ArrayList<MediaPreviewModel> getSelectedMedia() {
        return previewList;
    }

    /**
     * Dots of the overlay inside the image viewer: one view per image, with currentPage marking
     * the selected one.
     */
    private LinearLayout previewDotsLayout;
    private List<ImageView> dotViews = new ArrayList<>();
    private int currentPage = 0;

    /**
     * Keeps image items, maps each to its path, collects them, and on the main thread builds the
     * dot overlay and opens the viewer at position. Only IMAGE items are ever added, so the
     * filtered indexes match adapter positions. An error reaches an empty handler, and the viewer
     * just does not open.
     */
    private void showImageViewer(List<MediaPreviewModel> list, final int position) {
        Observable.fromIterable(list)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter(new Predicate<MediaPreviewModel>() {
                    @Override
                    public boolean test(MediaPreviewModel model) throws Exception {
                        return model.getImage() == MediaType.IMAGE;
                    }
                })
                .map(new Function<MediaPreviewModel, String>() {
                    @Override
                    public String apply(MediaPreviewModel model) throws Exception {
                        return model.getLocalPath();
                    }
                })
                .toList()
                .subscribe(new io.reactivex.functions.Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> imageUrls) throws Exception {
                        View overlayView = LayoutInflater.from(HelpShiftActivity.this)
                                .inflate(R.layout.custom_overlay, null, false);
                        previewDotsLayout = overlayView.findViewById(R.id.dots_layout);
                        // currentPage is set before selectDot, so the deselect step touches an
                        // index that exists in the new dot list, not a page from an earlier,
                        // possibly longer list.
                        currentPage = position;
                        renderDots(imageUrls.size());
                        selectDot(position);
                        List<String> tempList = new ArrayList<>();
                        // The viewer gets its own copy of the path list.
                        tempList.addAll(imageUrls);
                        new com.stfalcon.frescoimageviewer.ImageViewer.Builder<>(HelpShiftActivity.this, tempList)
                                .setStartPosition(position)
                                .setImageChangeListener(new com.stfalcon.frescoimageviewer.ImageViewer.OnImageChangeListener() {
                                    @Override
                                    public void onImageChange(int index) {
                                        selectDot(index);
                                    }
                                })
                                .setOverlayView(overlayView)
                                .show();
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Clears earlier dots first, so reopening the viewer does not pile them up. Size and padding
     * come from dimension resources.
     */
    private void renderDots(int num) {
        previewDotsLayout.removeAllViews();
        dotViews.clear();
        for (int i = 0; i < num; i++) {
            ImageView imageView = new ImageView(HelpShiftActivity.this);
            int size = (int) getResources().getDimension(R.dimen.dot_size);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
            int padding = (int) getResources().getDimension(R.dimen.dot_padding);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(R.drawable.dot_indicator);
            previewDotsLayout.addView(imageView);
            dotViews.add(imageView);
        }
    }

    /**
     * Both currentPage and position must be valid indexes into dotViews. Exactly one dot ends up
     * selected.
     */
    private void selectDot(int position) {
        dotViews.get(currentPage).setSelected(false);
        dotViews.get(position).setSelected(true);
        currentPage = position;
    }

    /**
     * Returns the EditText view itself, not its text.
     */
    public TextView getFourthField() {
        return fourthField;
    }
}
