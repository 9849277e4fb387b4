/*
 * Collects a feedback report made of a category, a sub-type, a description and an optional photo,
 * and posts it through RegesterFeedbackApi. Spinner selections write two label fields that onClick
 * checks before posting. Camera or gallery results are scaled or reoriented, previewed, and then
 * Base64-encoded on a background task into the shared encoded field that the post sends.
 * Permission handling takes a separate path on SDK 33 and above. onCreateView must run before any
 * click, selection or result handler, because they all use the views it binds.
 */
package bbsr.crut.mobus.fragments;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import bbsr.crut.mobus.api.RegesterFeedbackApi;
import bbsr.crut.mobus.tracker.R;
import bbsr.crut.mobus.utils.PreferenceUtil;
import bbsr.crut.mobus.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the click listener for all three buttons and the selection listener for
 * both spinners, so each handler switches on the id of the view that called it.
 */
public class RegisterFeedbackFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    Spinner feedbackTypeSpinner,feedbackSubCatSpinner;
    View subCatDivider;
    /**
     * Holds the chosen category label. It starts as the placeholder, which onClick treats as
     * "nothing chosen". Field initializers run before the constructor body, so the constructor can
     * already put this value at position 0 of categories.
     */
    private String feedbackChategoryString = "Select category";
    /**
     * Holds the chosen sub-type label, and this is the value sent to the server. For OTHERS,
     * onItemSelected copies the category label in here, so the placeholder check in onClick
     * passes.
     */
    private String feedbackSubChategoryString = "Select feedback type";
    EditText feedbackDescETxt;
    CardView cameraBtn, galleryBtn;
    AppCompatCheckBox allowCheck;
    ImageView  galleryImage, cameraImage;
    Button  postFeedbackBtn;
    /**
     * Each sub-type list starts with the placeholder, so position 0 of the second spinner always
     * means no choice was made.
     */
    List<String> categories,routesServices,busesBusStops,ticketMachines,moBusApp,subCatDefaultList;

    /**
     * The order of categories matters: onItemSelected maps positions 1 to 5 to the lists built
     * below. For example, position 3 is "TICKET MACHINES" and loads ticketMachines.
     */
    public RegisterFeedbackFragment() {
categories=new ArrayList<>();
categories.add(feedbackChategoryString);
categories.add("ROUTES OR SERVICE");
categories.add("BUSES & BUS STOPS");
categories.add("TICKET MACHINES");
categories.add("Mo BUS APP");
categories.add("OTHERS");

// A list holding only the placeholder, shown in the second spinner until a real category is
// picked.
subCatDefaultList=new ArrayList<>();
subCatDefaultList.add(feedbackSubChategoryString);

routesServices=new ArrayList<>();
routesServices.add(feedbackSubChategoryString);
routesServices.add("Lost & found");
routesServices.add("Trip Planning/Schedule");
routesServices.add("Universal access");
routesServices.add("Fare enforcement");
routesServices.add("Overcrowding");
routesServices.add("Bus Guide Attitude");
routesServices.add("Bus Captain’s Attitude");
routesServices.add("Late Departure");
routesServices.add("Any other");

busesBusStops=new ArrayList<>();
busesBusStops.add(feedbackSubChategoryString);
busesBusStops.add("Condition of Buses");
busesBusStops.add("Damaged Signage");
busesBusStops.add("Missing Signage");
busesBusStops.add("Bus Stop Repair & maintenance");
busesBusStops.add("Any other");

ticketMachines=new ArrayList<>();
ticketMachines.add(feedbackSubChategoryString);
ticketMachines.add("Overcharged / Undercharged");
ticketMachines.add("Ticket not given");
ticketMachines.add("ETMs not working");
ticketMachines.add("QR code not accepted");
ticketMachines.add("Any other");

moBusApp=new ArrayList<>();
moBusApp.add(feedbackSubChategoryString);
moBusApp.add("Journey Planner");
moBusApp.add("Maps");
moBusApp.add("Real Time Arrivals");
moBusApp.add("Error Message");
moBusApp.add("Not able to login");
moBusApp.add("Not able to generate QR Code");
moBusApp.add("Locating specific route/stop");
moBusApp.add("Any other");

    }
/**
 * Handles the posting outcome. Any server reply other than the two codes checked below produces no
 * message.
 */
RegesterFeedbackApi.RegesterFeedbackListioner regesterFeedbackListioner=new RegesterFeedbackApi.RegesterFeedbackListioner() {
    @Override
    public void onRegesterFeedbackSuccess(String response) {
        // "200" means success, "201" means failure
        if(TextUtils.equals(response.replaceAll("\"",""),"200")){
            // The reply is compared with its double quotes removed, so both 200 and "200" count as
            // success. The form reset is wrapped so that an exception, for example views gone
            // after the fragment's view was destroyed, still lets the success toast show.
            try {
                feedbackDescETxt.setText("");
                encoded="";
               cameraImage.setImageResource(R.drawable.ic_camera_icon);
               galleryImage.setImageResource(R.drawable.ic_gallery_icon);
               // Moving the category spinner back to position 0 fires onItemSelected, which
               // restores the category placeholder and swaps the sub-type spinner back to the
               // default list.
               feedbackTypeSpinner.setSelection(0,true);
            }catch (Exception e){

            }
            Toast.makeText(getLifecycleActivity(),"Feedback submitted successfully.",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.equals(response.replaceAll("\"",""),"201")){
            Toast.makeText(getLifecycleActivity(),"Error Occurred While Submitting Feedback.Please Try Again",Toast.LENGTH_SHORT).show();
        }


    }


    @Override
    public void onRegesterFeedbackFail() {
        // The text comes from the server_error string resource, and the toast is centred so it
        // reads like the one ServerError shows.
        Toast toast = Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.server_error), Toast.LENGTH_LONG);
             toast.setGravity(Gravity.CENTER, 0, 0);
             toast.show();
    }

    @Override
    public void ServerError(String err) {

        try {
            // "0500" is replaced by the generic server_error text. Any other string is shown to
            // the user exactly as received.
            if (TextUtils.equals(err,"0500")) {
                Toast toast = Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.server_error), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                Toast toast = Toast.makeText(getLifecycleActivity(), err, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (Exception e) {

        }
    }
};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Binds every view the handlers use and registers this fragment as their listener. The
        // spinners get adapters last, so selection callbacks find all fields set.
        View view = inflater.inflate(R.layout.fragment_register_feedback, container, false);

        feedbackTypeSpinner =  view.findViewById(R.id.feedbackTypeSpinner);
        feedbackSubCatSpinner =  view.findViewById(R.id.feedbackSubCatSpinner);
        subCatDivider =  view.findViewById(R.id.subCatDivider);
        feedbackDescETxt =  view.findViewById(R.id.feedbackDescETxt);
        cameraBtn =  view.findViewById(R.id.cameraBtn);
        galleryBtn =  view.findViewById(R.id.galleryBtn);
        allowCheck =  view.findViewById(R.id.allowCheck);
        postFeedbackBtn =  view.findViewById(R.id.postFeedbackBtn);
        galleryImage = (ImageView) view.findViewById(R.id.galleryImage);
        cameraImage = (ImageView) view.findViewById(R.id.cameraImage);
        cameraBtn.setOnClickListener(this);
        galleryBtn.setOnClickListener(this);
        postFeedbackBtn.setOnClickListener(this);
        feedbackTypeSpinner.setOnItemSelectedListener(this);
        feedbackSubCatSpinner.setOnItemSelectedListener(this);


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getLifecycleActivity(), R.layout.spinner_item, categories);
        feedbackTypeSpinner.setAdapter(dataAdapter);
        // The second spinner starts on the placeholder-only list, so no sub-type can be chosen
        // before a category.
        ArrayAdapter<String> subTypeAdapter = new ArrayAdapter<>(getLifecycleActivity(), R.layout.spinner_item, subCatDefaultList);
        feedbackSubCatSpinner.setAdapter(subTypeAdapter);

        return view;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cameraBtn:
                // On SDK 33 and above the request is made first and the check follows at once. The
                // request is asynchronous, so the check reads the grant state as it was at the
                // tap. When CAMERA is not yet held, this tap only raises the prompt.
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    requestPermissionForCameraa();
                    if (checkPermissionForCamera13()) {
                        // The gallery preview is reset so that only the source being replaced
                        // shows an image. The new result later overwrites encoded.
                        galleryImage.setImageResource(R.drawable.ic_gallery_icon);
                        openCamera();
                    }
                } else {
                    if (checkPermissionForCamera()) {
                        galleryImage.setImageResource(R.drawable.ic_gallery_icon); //resetting gallery image to ic_gallery_icon while selecting camera image
                        openCamera();
                    } else {
                        requestPermissionForCamera();
                    }
                }
                break;
            case R.id.galleryBtn:
                // Same request-then-check order as the camera branch, but using READ_MEDIA_IMAGES
                // on SDK 33 and above.
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    requestPermissionForGalley();
                    if (checkPermissionForMedia13()) {
                        cameraImage.setImageResource(R.drawable.ic_camera_icon);
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICk_IMAGE);
                    }
                } else {
                    if (checkPermissionForGallery()) {
                        openGallery();
                        cameraImage.setImageResource(R.drawable.ic_camera_icon);  //resetting camera image to ic_camera_icon while selecting gallery image
                    } else {
                        requestPermissionForGallery();
                    }
                }

                break;
            case R.id.postFeedbackBtn:
                // Posting requires a stored login flag. The checks run in this order: category,
                // sub-type, non-blank description, terms checkbox. The first failure shows its
                // toast and stops. USER_ID falls back to an empty string when it is absent.
                if(PreferenceUtil.getPref(getLifecycleActivity()).getBoolean("IS_LOGIN", false)){

                    String userIdStr=PreferenceUtil.getPref(getLifecycleActivity()).getString("USER_ID", "");
                 // These literals must match the placeholders the fields start with and that
                 // onItemSelected restores, or the checks will never fire.
                 if(TextUtils.equals(feedbackChategoryString,"Select category")){
                     Toast.makeText(getLifecycleActivity(),"Please select your category",Toast.LENGTH_SHORT).show();
                 }else{
                     if(TextUtils.equals(feedbackSubChategoryString,"Select feedback type")){
                         Toast.makeText(getLifecycleActivity(),"Please select your feedback type.",Toast.LENGTH_SHORT).show();
                     }else{
                         if(TextUtils.isEmpty(feedbackDescETxt.getText().toString().trim())){
                             Toast.makeText(getLifecycleActivity(),"Please enter feedback description.",Toast.LENGTH_SHORT).show();
                         }
                         else{
                             if(allowCheck.isChecked()){
                                 // The sub-type label is sent, not the category. encoded is an
                                 // empty string when no image was picked or encoding failed. While
                                 // encoding runs, the non-cancellable progress dialog blocks taps
                                 // on this button.
                                 new RegesterFeedbackApi(getLifecycleActivity()).executeRegesterFeedback(userIdStr,feedbackSubChategoryString, feedbackDescETxt.getText().toString().trim(),encoded,regesterFeedbackListioner);
                             }else{
                                 Toast.makeText(getLifecycleActivity(),"Please Accept Terms and Conditions.",Toast.LENGTH_SHORT).show();
                             }
                         }
                     }
                 }
                }else{
                    Toast.makeText(getLifecycleActivity(),"Please login first to post feedback.",Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Activity results and permission results are matched against these codes. PICk_IMAGE and
     * REQUEST_IMAGE_CAPTURE must differ so onActivityResult can tell the camera from the gallery.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_MULTIPLE_PERMISSION = 2;
    private static final int GALLERY_PERMISSION_REQUEST_CODE = 201;
    private static final int PICk_IMAGE = 202;


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        // On selecting a spinner item
        switch (adapterView.getId()){
            // A fresh adapter is set on the sub-type spinner for each category. Setting it puts
            // that spinner back at position 0, whose callback resets feedbackSubChategoryString to
            // the placeholder.
            case R.id.feedbackTypeSpinner:
                String label = adapterView.getItemAtPosition(pos).toString();
                // Matching on the label, not the position, covers position 0 and keeps the second
                // spinner in its placeholder-only state.
                if(TextUtils.equals(label,"Select category")){
                    feedbackChategoryString="Select category";
                   //resetting sub-category spinner to its default list as no category is selected
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getLifecycleActivity(), R.layout.spinner_item, subCatDefaultList);
                    feedbackSubCatSpinner.setAdapter(dataAdapter);
                }else{
                    feedbackChategoryString=label;
                    // Positions 1 to 4 show the second spinner again. This matters when it was
                    // hidden by an earlier choice of OTHERS.
                    if (pos == 1) {
                        //ROUTES OR SERVICE
                        feedbackSubCatSpinner.setVisibility(View.VISIBLE);
                        subCatDivider.setVisibility(View.VISIBLE);
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getLifecycleActivity(), R.layout.spinner_item, routesServices);
                        feedbackSubCatSpinner.setAdapter(dataAdapter);
                    }else if (pos == 2) {
                        //BUSES & BUS STOPS
                        feedbackSubCatSpinner.setVisibility(View.VISIBLE);
                        subCatDivider.setVisibility(View.VISIBLE);
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getLifecycleActivity(), R.layout.spinner_item, busesBusStops);
                        feedbackSubCatSpinner.setAdapter(dataAdapter);
                    }else if (pos == 3) {
                        //TICKET MACHINES
                        feedbackSubCatSpinner.setVisibility(View.VISIBLE);
                        subCatDivider.setVisibility(View.VISIBLE);
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getLifecycleActivity(), R.layout.spinner_item, ticketMachines);
                        feedbackSubCatSpinner.setAdapter(dataAdapter);
                    }else if (pos == 4) {
                        //Mo BUS APP
                        feedbackSubCatSpinner.setVisibility(View.VISIBLE);
                        subCatDivider.setVisibility(View.VISIBLE);
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getLifecycleActivity(), R.layout.spinner_item, moBusApp);
                        feedbackSubCatSpinner.setAdapter(dataAdapter);
                    }else if (pos == 5) {
                        //        OTHERS
                        feedbackSubChategoryString=label;
                        feedbackSubCatSpinner.setVisibility(View.GONE);
                        subCatDivider.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.feedbackSubCatSpinner:
                // Any real entry, including "Any other", is stored as chosen. Only the placeholder
                // counts as unselected.
                String subCat = adapterView.getItemAtPosition(pos).toString();
                if(TextUtils.equals(subCat,"Select feedback type")){
                    feedbackSubChategoryString="Select feedback type";
                }else{
                    feedbackSubChategoryString=subCat;
                }
                break;
        }

    }
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        // The toast uses the adapter view's own context, so it does not depend on the fragment
        // being attached.
        Toast.makeText(arg0.getContext(), "Feedback type not selected.", Toast.LENGTH_LONG).show();
    }

    private void requestPermissionForCamera() {
        // The order in this array fixes the order in grantResults: index 0 is CAMERA and index 1
        // is the storage permission.
        ActivityCompat.requestPermissions(getLifecycleActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_MULTIPLE_PERMISSION);
    }

    private void requestPermissionForGallery() {
        ActivityCompat.requestPermissions(getLifecycleActivity(), new String[]{WRITE_EXTERNAL_STORAGE}, GALLERY_PERMISSION_REQUEST_CODE);
    }

    /**
     * Returns true only when both the camera and read-storage permissions are granted. Either one
     * missing sends onClick to the request path.
     */
    public boolean checkPermissionForCamera() {
        int resultCamera = ContextCompat.checkSelfPermission(getLifecycleActivity(), Manifest.permission.CAMERA);
        int storage_permission = ContextCompat.checkSelfPermission(getLifecycleActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return (resultCamera == PackageManager.PERMISSION_GRANTED) && (storage_permission == PackageManager.PERMISSION_GRANTED);
    }

    public boolean checkPermissionForGallery() {
        int resultGalley = ContextCompat.checkSelfPermission(getLifecycleActivity(), WRITE_EXTERNAL_STORAGE);
        return resultGalley == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A failure to start the picker is only printed. The tap then has no visible effect.
     */
    private void openGallery()  {
        try {
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    PICk_IMAGE);

        } catch (Exception e) {
            System.out.println("pick image : " + e.getMessage());
        }


    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app handles image capture, and the tap is then
        // ignored.
        if (takePictureIntent.resolveActivity(getLifecycleActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * The requests go through ActivityCompat on the host activity, so the results are delivered to
     * that activity. This method runs only if the activity passes them on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case GALLERY_PERMISSION_REQUEST_CODE:

                // An empty results array means the request was interrupted before the user
                // answered, so no toast is shown.
                if (grantResults.length > 0) {
                    boolean permissionToStore = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (permissionToStore) {
                        Toast.makeText(getLifecycleActivity(), getResources().getString(R.string.permission_granted), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getLifecycleActivity(), getResources().getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case REQUEST_MULTIPLE_PERMISSION:

                // Both camera request paths use this code with CAMERA first and a storage
                // permission second, so index 1 always refers to storage.
                if (grantResults.length > 0) {
                    boolean cameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean storagePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (cameraPermission && storagePermission) {
                        Toast.makeText(getLifecycleActivity(), getResources().getString(R.string.permission_granted), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getLifecycleActivity(), "Permission Denied", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Base64 of the most recent photo, or an empty string. ConvertToByte writes it from a
     * background thread, and a successful post clears it.
     */
    String encoded="";
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // scaledBitmap stays null if scaling throws. ConvertToByte then fails inside compress, and
        // its catch leaves encoded empty.
        Bitmap scaledBitmap = null;
        try {
            Activity activity = getLifecycleActivity();
            if (resultCode == RESULT_OK) {
                if (requestCode == REQUEST_IMAGE_CAPTURE) {
                    Bundle extras = data.getExtras();
                    // With no output URI in the capture intent, the image comes back as the bitmap
                    // in the "data" extra. It is stretched to a fixed 1024 by 1280 regardless of
                    // its shape, so a 160 by 120 bitmap ends up with a different aspect ratio.
                    Bitmap imageBitmap = (Bitmap) extras.get("data");

                    try {
                        Bitmap resized = Bitmap.createScaledBitmap(imageBitmap, 1024, 1280, true);
                        scaledBitmap = resized;
                        cameraImage.setImageBitmap(resized);
                    } catch (Exception e) {
                      encoded="";
                    }
                    try {
                        new ConvertToByte(scaledBitmap).execute();
                    } catch (Exception e) {
                        encoded="";
                    }

                } else if (requestCode == PICk_IMAGE && data != null) {
                    // If getBitmap throws, bitmap stays null and the encoded result is empty. If a
                    // later step throws, the decoded but unrotated bitmap is still encoded.
                    Uri selectedImage = data.getData();
                    System.out.println("image uri : " +  selectedImage);
                    Bitmap bitmap = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getLifecycleActivity().getContentResolver(), selectedImage);
                        String filePath= Utils.getRealPathFromURI(getLifecycleActivity(),selectedImage);
                        System.out.println("MM_AbsulePath :"+filePath);
                       // The orientation step receives the file path resolved from the content
                       // URI. Its result replaces the bitmap used for both preview and encoding.
                       bitmap=Utils.modifyOrientation(bitmap,filePath);
                        galleryImage.setImageBitmap(bitmap);
                    } catch (Exception e) {
                      encoded="";
                    }
                    try {

                        new ConvertToByte(bitmap).execute();
                    } catch (Exception e) {
                      encoded="";
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled result carries no image, so encoded keeps whatever value it held
                // before.
                if (requestCode == REQUEST_IMAGE_CAPTURE) {
                    Toast.makeText(getLifecycleActivity(), "Capture image has been canceled", Toast.LENGTH_SHORT).show();
                } else if (requestCode == PICk_IMAGE) {
                    Toast.makeText(getLifecycleActivity(), "Image selection has been canceled", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Catches failures outside the inner tries, such as a camera result that has no data
            // intent or extras.
            Toast.makeText(getLifecycleActivity(), "Please select image from gallery.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Request code 1002 has no case in onRequestPermissionsResult, so the user's answer produces
     * no toast.
     */
    private void requestPermissionForGalley() {

        if (android.os.Build.VERSION.SDK_INT >= 33) {
            ActivityCompat.requestPermissions(getLifecycleActivity(), new String[]{READ_MEDIA_IMAGES}, 1002);
        }
    }

    /**
     * Reuses REQUEST_MULTIPLE_PERMISSION, so the result switch reads CAMERA at index 0 and
     * WRITE_EXTERNAL_STORAGE at index 1.
     */
    private void requestPermissionForCameraa() {

        if (android.os.Build.VERSION.SDK_INT >= 33) {
            ActivityCompat.requestPermissions(getLifecycleActivity(), new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, REQUEST_MULTIPLE_PERMISSION);
        }
    }

    /**
     * Below SDK 33 this returns true without checking. onClick calls it only on the SDK 33 path.
     */
    public boolean checkPermissionForMedia13() {
        if(android.os.Build.VERSION.SDK_INT >= 33) {

            int permission = ContextCompat.checkSelfPermission(getLifecycleActivity(),READ_MEDIA_IMAGES);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    } else{
        return true;
    }
}

    /**
     * Only CAMERA is checked here, even though the matching request also asks for a storage
     * permission.
     */
    public boolean checkPermissionForCamera13() {
        if(android.os.Build.VERSION.SDK_INT >= 33) {

            int permission = ContextCompat.checkSelfPermission(getLifecycleActivity(),CAMERA);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        } else{
            return true;
        }
    }

    /**
     * onPreExecute shows a blocking dialog on the UI thread. doInBackground writes the Base64 text
     * straight into the outer encoded field, and onPostExecute closes the dialog. Each pick starts
     * a new instance.
     */
    private class ConvertToByte extends AsyncTask<String, String, String> {
        Bitmap bitmap;

        private ConvertToByte(Bitmap bitmap) {

            this.bitmap = bitmap;
        }

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getLifecycleActivity());
            // Clears the dialog window's background only on SDK 18 and older.
            if (Build.VERSION.SDK_INT <= 18) {
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progressDialog.setMessage("Please wait");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless and Bitmap.compress ignores the quality argument for it.
                // Base64.DEFAULT adds line breaks to the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] imageBytes = baos.toByteArray();
                encoded = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                // Prints the whole encoded image, which for a 1024 by 1280 bitmap is a very long
                // line.
                System.out.println("gallery base 64 : "+encoded);
            } catch (Exception e) {
                encoded="";
            }

            return encoded;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Closing the dialog is the only UI effect. The result is just logged, because encoded
            // already holds it.
            progressDialog.dismiss();


            System.out.println("onPostExecute : " + result);
        }
    }

    /** The activity this fragment is in (androidx's Fragment names it getActivity()). */
    private Activity getLifecycleActivity() {
        // getActivity returns null once the fragment is detached, which can happen before a late
        // API or permission callback arrives.
        return getActivity();
    }
}
