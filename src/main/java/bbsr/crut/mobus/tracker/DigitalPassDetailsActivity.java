/*
 * Lets a signed-in user buy one of three bus passes (Magical, BhuvCity or route-specific) by
 * choosing a service type, a pass duration, a start date and a payment method, then fetching a
 * fare, registering the pass and paying for it. A single button, passInfoBtn, drives the whole
 * flow: its tag names the active pass panel and its text ("Get Fare" or "Pay Now") records the
 * stage. A successful fare call switches it to Pay Now, and the input listeners reset it to Get
 * Fare or hide it. Duration lists come from GetAllPassFrequencyTypeApi and fares from GetFareApi
 * or GetFareRouteSpecificApi. The last fare is kept in the shared getFareInfo field for
 * InsertPassDetailsApi. When the insert returns, the chosen payment method sends the user to a web
 * payment screen, to a wallet screen after an RSA call, or to the Razorpay checkout, which reports
 * back through the PaymentResultListener callbacks.
 */
package bbsr.crut.mobus.tracker;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bbsr.crut.mobus.adapter.CityListAdapter;
import bbsr.crut.mobus.adapter.CustomAutoCompleteTextView;
import bbsr.crut.mobus.adapter.RouteListAdapter;
import bbsr.crut.mobus.api.GetAllPassFrequencyTypeApi;
import bbsr.crut.mobus.api.GetFareApi;
import bbsr.crut.mobus.api.GetFareRouteSpecificApi;
import bbsr.crut.mobus.api.GetRSAApi;
import bbsr.crut.mobus.api.GetRouteFromStationApi;
import bbsr.crut.mobus.api.GetStationList;
import bbsr.crut.mobus.api.InsertPassDetailsApi;
import bbsr.crut.mobus.api.been.AllPassFrequencyType;
import bbsr.crut.mobus.api.been.GetFareInfo;
import bbsr.crut.mobus.api.been.InsertPassDetails;
import bbsr.crut.mobus.api.been.RouteFromStationList;
import bbsr.crut.mobus.api.been.StationInfo;
import bbsr.crut.mobus.api.been.WolletParametersInfo;
import bbsr.crut.mobus.constant.AppUtill;
import bbsr.crut.mobus.enums.PaymentMethodTypeEnum;
import bbsr.crut.mobus.utils.PreferenceUtil;
import bbsr.crut.mobus.utils.Utils;
import bbsr.crut.mobus.wollet.WolletWebViewActivity;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements PaymentResultListener so that the Razorpay Checkout opened in initializeRozarpay
 * reports its result through onPaymentSuccess and onPaymentError on this activity instance.
 */
public class DigitalPassDetailsActivity extends AppCompatActivity implements PaymentResultListener {

    ImageView backBtn;
    LinearLayout digitalPassInfoBtn;

    /**
     * magicalPassLayout, bhuvPassLayout and routeSpecificPass are the three pass panels; the
     * passTypeRadioGroup listener keeps exactly one of them visible. The fareDetail and fareLayout
     * panels stay GONE until a fare response arrives, and they are hidden again whenever an input
     * that the fare depends on changes.
     */
    LinearLayout magicalPassLayout, routeSpecificPass, fareLayoutRouteSpecific, getRouteLayout,
            fareDetailLayout, bhuvPassLayout, fareDetailBhuvLayout;
    /**
     * Each pass panel has its own service-type group and its own payment group, so the three
     * panels keep separate selections. The gating helpers read the payment buttons' isChecked
     * state directly rather than the stored payment codes.
     */
    RadioGroup passTypeRadioGroup, payUsingRadioGroup, serviceTypeGroup, payUsingRouteSpecificRadioGroup,
            serviceTypeRouteGroup, payUsingBhuvRadioGroup, serviceTypeBhuvGroup;
    RadioButton magicalPassRadio, bhuvCityPassRadio, routespecificPassRadio;
    /**
     * Four payment buttons per panel (Icici, Rozarpay, Wollet, UD). Their listeners map them to
     * PaymentMethodTypeEnum DebitCard, RozarPay, Wallet and Odyssey codes in the paymentMethod
     * fields below.
     */
    RadioButton payUsingIciciRb, payUsingRozarpayRb, payUsingWolletRb, payUsingUDRb,
            payUsingIciciBhuvRb, payUsingRozarpayBhuvRb, payUsingWolletBhuvRb, payUsingUDBhuvRb,
            payUsingIciciRouteSpecificRb, payUsingRozarpayRouteSpecificRb, payUsingWolletRouteSpecificRb,
            payUsingUDRouteSpecificRb;
    RadioButton acServiceTypeRadio, nonAcServiceTypeRadio, acServiceTypeBhuvRadio,
            nonAcServiceTypeBhuvRadio, acServiceTypeRouteRadio, nonAcServiceTypeRouteRadio;
    /**
     * Text views that show the decFare of the last successful fare response for each panel.
     */
    TextView totalFareTxt, totalFareBhuvTxt, totalFareRouteSpecificTxt;

    /**
     * These views show the chosen pass start date as day-month-year and open a date picker when
     * tapped. The route-specific gate treats an empty text here as "no date chosen".
     */
    TextView activateTxtBtn, activateRouteTxtBtn, activateTxtBhuvBtn;
    Spinner passTypeSpinner, passTypeBhuvSpinner, passTypeRouteSpinner;
    Button passInfoBtn;

    /**
     * sourceLocation and destinationLocation are set only when a dropdown suggestion is picked.
     * Later code compares their station names with the typed text, so editing a field after
     * picking counts as having no valid station.
     */
    CustomAutoCompleteTextView autoComTexFromLoc, autoComTexToLoc;
    private StationInfo sourceLocation, destinationLocation;
    private CityListAdapter cityListAdapter;
    TextView routeNumberTxt;

    /**
     * Service type codes sent to the fare API: the listeners set 2 for the AC radio and 1 for the
     * non-AC radio. The defaults of 2 match the AC radios that bindViews checks before attaching
     * the listeners.
     */
    int serviceType = 2, serviceTypeBhuv = 2, serviceTypeRoute = 2;
    /**
     * Selected pass-frequency ids for each panel. A value of 0 means the spinner's placeholder row
     * is selected, and every gate treats 0 as "no duration chosen".
     */
    int allTypeFrequencyIdMagic = 0, allTypeFrequencyIdRouteSpecific = 0, allTypeFrequencyIdBhuv = 0;

    /**
     * The button label is also the state flag: onPassInfoBtnClicked compares the current text with
     * these constants to decide between fetching a fare and inserting the pass.
     */
    String GET_FARE = "Get Fare", PAY_NOW = "Pay Now";
    /**
     * Payment method codes from PaymentMethodTypeEnum. They stay -1 until the user checks a
     * payment radio, because bindViews does not preselect any payment button.
     */
    int paymentMethodMagical = -1, paymentMethodBhuv = -1, paymentMethodRoute = -1;

    /**
     * Set to today's date each time a date picker opens. The pickers therefore always start on
     * today rather than on the previous choice.
     */
    private int mYear, mMonth, mDay, routeYear, routeMonth, routeDay, mBhuvYear, mBhuvMonth, mBhuvDay;

    /**
     * Parallel lists for each spinner. Index i of a string list is the label shown at spinner
     * position i, and the same index in the matching id list holds its pass-frequency id. Index 0
     * is the placeholder with id 0.
     */
    List<String> strDurationList, strDurationListRoute, strDurationListBhuv;
    List<Integer> intPassFrequencyIDList, intPassFrequencyIDListRoute, intPassFrequencyIDListBhuv;

    /**
     * Holds the last fare from either fare API, whichever panel asked for it. The Pay Now path,
     * the wallet RSA call and the Razorpay amount all read their fare values from here.
     */
    GetFareInfo getFareInfo;
    WolletParametersInfo wolletParametersInfo;

    /**
     * Wallet gateway values copied from the RSA response in rsaListioner. They are overwritten
     * only when that response has ErrorCode 200, and they live as long as this activity instance.
     */
    String ACCESS_CODE, MERCHANT_ID, ORDER_ID, CURRENCY, AMOUNT, REDIRECT_URL, CANCEL_URL, vResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window contents out of screenshots, screen recordings and
        // non-secure displays while payment details are on screen. The flag was added in API level
        // 11 (HONEYCOMB), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // The layout has to be inflated before bindViews, because every findViewById call there
        // reads from this content view.
        setContentView(R.layout.activity_digital_pass_details);

        // Preload payment resources
        Checkout.preload(getApplicationContext());

        // Wires all three panels, sets their starting visibility and selections, and writes
        // today's date into the date fields. Listeners attached here call the gating helpers for
        // the rest of the screen's life.
        bindViews();
    }

    private void bindViews() {

        backBtn = (ImageView) findViewById(R.id.backBtn);
        digitalPassInfoBtn = (LinearLayout) findViewById(R.id.digitalPassInfoBtn);

        // The back arrow only finishes this activity; no pass state is saved.
        backBtn.setOnClickListener(onBackBtnClicked);
        digitalPassInfoBtn.setOnClickListener(onInstructionBtnClicked);

        /*---------------- Magical Pass Code ----------*/
        magicalPassLayout = (LinearLayout) findViewById(R.id.magicalPassLayout);
        routeSpecificPass = (LinearLayout) findViewById(R.id.routeSpecificPass);
        // The route-specific panel starts hidden because the Magical radio is the preselected pass
        // type.
        routeSpecificPass.setVisibility(View.GONE);
        passTypeRadioGroup = (RadioGroup) findViewById(R.id.passTypeRadioGroup);
        magicalPassRadio = (RadioButton) findViewById(R.id.magicalPassRadio);
        bhuvCityPassRadio = (RadioButton) findViewById(R.id.bhuvCityPassRadio);
        routespecificPassRadio = (RadioButton) findViewById(R.id.routespecificPassRadio);
        payUsingRadioGroup = (RadioGroup) findViewById(R.id.payUsingRadioGroup);
        payUsingIciciRb = (RadioButton) findViewById(R.id.payUsingIciciRb);
        payUsingRozarpayRb = (RadioButton) findViewById(R.id.payUsingRozarpayRb);
        payUsingWolletRb = (RadioButton) findViewById(R.id.payUsingWolletRb);
        payUsingUDRb = (RadioButton) findViewById(R.id.payUsingUDRb);
        payUsingBhuvRadioGroup = (RadioGroup) findViewById(R.id.payUsingBhuvRadioGroup);
        payUsingIciciBhuvRb = (RadioButton) findViewById(R.id.payUsingIciciBhuvRb);
        payUsingRozarpayBhuvRb = (RadioButton) findViewById(R.id.payUsingRozarpayBhuvRb);
        payUsingWolletBhuvRb = (RadioButton) findViewById(R.id.payUsingWolletBhuvRb);
        payUsingUDBhuvRb = (RadioButton) findViewById(R.id.payUsingUDBhuvRb);
        payUsingRouteSpecificRadioGroup = (RadioGroup) findViewById(R.id.payUsingRouteSpecificRadioGroup);
        payUsingIciciRouteSpecificRb = (RadioButton) findViewById(R.id.payUsingIciciRouteSpecificRb);
        payUsingWolletRouteSpecificRb = (RadioButton) findViewById(R.id.payUsingWolletRouteSpecificRb);
        payUsingUDRouteSpecificRb = (RadioButton) findViewById(R.id.payUsingUDRouteSpecificRb);
        payUsingRozarpayRouteSpecificRb = (RadioButton) findViewById(R.id.payUsingRozarpayRouteSpecificRb);
        serviceTypeGroup = (RadioGroup) findViewById(R.id.serviceTypeGroup);
        acServiceTypeRadio = (RadioButton) findViewById(R.id.acServiceTypeRadio);
        nonAcServiceTypeRadio = (RadioButton) findViewById(R.id.nonAcServiceTypeRadio);
        totalFareTxt = (TextView) findViewById(R.id.totalFareTxt);
        activateTxtBtn = (TextView) findViewById(R.id.activateTxtBtn);
        passTypeSpinner = (Spinner) findViewById(R.id.passTypeSpinner);
        fareDetailLayout = (LinearLayout) findViewById(R.id.fareDetailLayout);
        // Kept hidden until getFareListioner receives a Magical fare.
        fareDetailLayout.setVisibility(View.GONE);
        // The spinner has no adapter yet; allPassFrequencyTypeMagicalListioner installs one after
        // onResume fetches the durations.
        passTypeSpinner.setOnItemSelectedListener(OnPassTypeSpinnerClicked);
        passInfoBtn = (Button) findViewById(R.id.passInfoBtn);
        passInfoBtn.setOnClickListener(onPassInfoBtnClicked);
        // The button stays hidden until changeBtnFlag finds a duration and a payment method. The
        // tag "Magical" makes the click handler use the Magical branch.
        passInfoBtn.setVisibility(View.GONE);
        passInfoBtn.setTag("Magical");
        activateTxtBtn.setOnClickListener(onActivateBtnClicked);

        /*-------------- Bhuvaneswar City Pass Code ----------*/
        bhuvPassLayout = (LinearLayout) findViewById(R.id.bhuvPassLayout);
        // The BhuvCity panel starts hidden; its duration list is loaded only when the user picks
        // that pass type.
        bhuvPassLayout.setVisibility(View.GONE);
        serviceTypeBhuvGroup = (RadioGroup) findViewById(R.id.serviceTypeBhuvGroup);
        acServiceTypeBhuvRadio = (RadioButton) findViewById(R.id.acServiceTypeBhuvRadio);
        nonAcServiceTypeBhuvRadio = (RadioButton) findViewById(R.id.nonAcServiceTypeBhuvRadio);
        activateTxtBhuvBtn = (TextView) findViewById(R.id.activateTxtBhuvBtn);
        passTypeBhuvSpinner = (Spinner) findViewById(R.id.passTypeBhuvSpinner);
        fareDetailBhuvLayout = (LinearLayout) findViewById(R.id.fareDetailBhuvLayout);
        fareDetailBhuvLayout.setVisibility(View.GONE);
        totalFareBhuvTxt = (TextView) findViewById(R.id.totalFareBhuvTxt);
        passTypeBhuvSpinner.setOnItemSelectedListener(OnPassTypeSpinnerBhuvClicked);
        // Tapping the BhuvCity date text opens a picker that writes both the request date string
        // and the displayed date.
        activateTxtBhuvBtn.setOnClickListener(onFromDateBhuvPassClicked);

        /*---------------- Route Specific Pass ----------------*/
        autoComTexFromLoc = (CustomAutoCompleteTextView) findViewById(R.id.autoComTexFromLoc);
        autoComTexToLoc = (CustomAutoCompleteTextView) findViewById(R.id.autoComTexToLoc);
        routeNumberTxt = (TextView) findViewById(R.id.routeNumberTxt);
        passTypeRouteSpinner = (Spinner) findViewById(R.id.passTypeRouteSpinner);
        activateRouteTxtBtn = (TextView) findViewById(R.id.activateRouteTxtBtn);
        serviceTypeRouteGroup = (RadioGroup) findViewById(R.id.serviceTypeRouteGroup);
        acServiceTypeRouteRadio = (RadioButton) findViewById(R.id.acServiceTypeRouteRadio);
        nonAcServiceTypeRouteRadio = (RadioButton) findViewById(R.id.nonAcServiceTypeRouteRadio);
        totalFareRouteSpecificTxt = (TextView) findViewById(R.id.totalFareRouteSpecificTxt);
        fareLayoutRouteSpecific = (LinearLayout) findViewById(R.id.fareLayoutRouteSpecific);
        getRouteLayout = (LinearLayout) findViewById(R.id.getRouteLayout);

        fareLayoutRouteSpecific.setVisibility(View.GONE);
        // The radio is checked before the listener is attached, so onCheckedChanged does not run
        // for this initial state and serviceTypeRoute keeps its default of 2.
        acServiceTypeRouteRadio.setChecked(true);
        serviceTypeRouteGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // AC maps to 2 and non-AC to 1. After each change the route gate runs again, so
                // the button returns to Get Fare and any stale fare must be fetched again.
                if (i == R.id.acServiceTypeRouteRadio) {
                    serviceTypeRoute = 2;
                    showGetFareForRouteSpecific();
                } else if (i == R.id.nonAcServiceTypeRouteRadio) {
                    serviceTypeRoute = 1;
                    showGetFareForRouteSpecific();
                }
            }
        });

        passTypeRouteSpinner.setOnItemSelectedListener(OnPassTypeSpinnerRouteSpecificClicked);

        // Suggestions need three typed characters at first. stationListListioner lowers the
        // threshold to 1 once a station adapter is installed.
        autoComTexFromLoc.setThreshold(3);
        autoComTexToLoc.setThreshold(3);

        // Tapping this layout validates both stations and asks the server for the routes that join
        // them.
        getRouteLayout.setOnClickListener(onGetRouteListBtnClicked);

        activateRouteTxtBtn.setOnClickListener(onRouteSpecificActivateFromBtnClicked);

        autoComTexFromLoc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Runs on every text change, including the setText done when a suggestion is
                // picked. Each change sends a new station lookup and re-evaluates the route gate.
                AppUtill.showLog("Calling");

                // If the typed text no longer equals the picked station's name, the gate clears
                // the selected routes and hides the button, so a fare cannot be fetched for a
                // station the field no longer shows.
                showGetFareForRouteSpecific();

                // CallType.FROM tells stationListListioner to install the results on the source
                // field rather than the destination field.
                new GetStationList(DigitalPassDetailsActivity.this, GetStationList.CallType.FROM)
                        .executeApi(charSequence.toString(), stationListListioner);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        autoComTexToLoc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                AppUtill.showLog("Calling to location");

                // Same re-check as the source field: editing the destination after picking a
                // station hides the button and clears the chosen routes.
                showGetFareForRouteSpecific();

                // CallType.TO sends the results to the destination field's adapter and click
                // handler.
                new GetStationList(DigitalPassDetailsActivity.this, GetStationList.CallType.TO)
                        .executeApi(charSequence.toString(), stationListListioner);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Checked before the listener is attached, so the Magical branch below does not run at
        // start-up. The Magical durations are loaded from onResume instead.
        magicalPassRadio.setChecked(true);
        passTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                if (i == R.id.magicalPassRadio) {
                    magicalPassLayout.setVisibility(View.VISIBLE);
                    routeSpecificPass.setVisibility(View.GONE);
                    bhuvPassLayout.setVisibility(View.GONE);
                    passInfoBtn.setVisibility(View.GONE);
                    // Restores the "Magical" tag so that a later click on the shared button runs
                    // the Magical fare and insert branches.
                    passInfoBtn.setTag("Magical");

                    // Recomputes the button from the Magical panel's own saved selections, because
                    // the button may still reflect another panel.
                    changeBtnFlag();

                } else if (i == R.id.bhuvCityPassRadio) {
                    magicalPassLayout.setVisibility(View.GONE);
                    routeSpecificPass.setVisibility(View.GONE);
                    bhuvPassLayout.setVisibility(View.VISIBLE);

                    // The button is hidden and retagged here, and changeBtnFlagBhuv shows it again
                    // only if a duration and a payment method are already chosen.
                    passInfoBtn.setTag("BhuvCity");
                    passInfoBtn.setVisibility(View.GONE);
                    changeBtnFlagBhuv();
                    // The durations are fetched again each time this pass type is chosen. The
                    // rebuilt spinner adapter returns the selection to the placeholder.
                    callPassDurationType();
                } else if (i == R.id.routespecificPassRadio) {
                    magicalPassLayout.setVisibility(View.GONE);
                    routeSpecificPass.setVisibility(View.VISIBLE);
                    bhuvPassLayout.setVisibility(View.GONE);

                    // The tag switches to the route-specific branch. The button stays hidden until
                    // a later input change passes showGetFareForRouteSpecific.
                    passInfoBtn.setTag("RouteSpecific");
                    passInfoBtn.setVisibility(View.GONE);

                    // Fetches the durations for the route panel's own spinner, which has its own
                    // id list and listener.
                    routeSpecificPassGetDuration();
                }
            }
        });

        // Checked before the listener is attached, so serviceType keeps its default of 2 without a
        // callback.
        acServiceTypeRadio.setChecked(true);
        serviceTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.acServiceTypeRadio) {
                    serviceType = 2;
                    // A change of service type makes the displayed fare stale, so the fare panel
                    // is hidden. changeBtnFlag resets the label to Get Fare when the other inputs
                    // are ready.
                    hideFareLayoutForMagicPass();
                    changeBtnFlag();
                } else if (i == R.id.nonAcServiceTypeRadio) {
                    serviceType = 1;
                    changeBtnFlag();
                    hideFareLayoutForMagicPass();
                }
            }
        });

        // Checked before the listener is attached; serviceTypeBhuv keeps its default of 2.
        acServiceTypeBhuvRadio.setChecked(true);
        serviceTypeBhuvGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.acServiceTypeBhuvRadio) {
                    serviceTypeBhuv = 2;
                    changeBtnFlagBhuv();
                    hideFareLayoutForBhuvPass();
                } else if (i == R.id.nonAcServiceTypeBhuvRadio) {
                    serviceTypeBhuv = 1;
                    changeBtnFlagBhuv();
                    hideFareLayoutForBhuvPass();
                }
            }
        });

        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added. showDate puts the day first for display.
        String showDate = showDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));

        // All three date fields show today until the user picks another date.
        activateTxtBtn.setText(showDate);
        activateRouteTxtBtn.setText(showDate);
        activateTxtBhuvBtn.setText(showDate);

        // The request strings are in month-day-year order, the reverse of the display. For day 5
        // of the third month, the display puts 5 before 3 and the request puts 3 before 5, each
        // value passed through AppUtill.convertTwoDegit.
        strSeletedDateMagical = showDateMMDDYY(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        strSeletedBhuvPassDate = showDateMMDDYY(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        strRouteSeletedDate = showDateMMDDYY(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));

        payUsingRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // Each payment choice stores its enum code and then re-runs the Magical gate,
                // which can now show the Get Fare button.
                if (i == R.id.payUsingIciciRb) {
                    paymentMethodMagical = PaymentMethodTypeEnum.DebitCard.getPaymentMethod();
                    changeBtnFlag();
                } else if (i == R.id.payUsingWolletRb) {
                    paymentMethodMagical = PaymentMethodTypeEnum.Wallet.getPaymentMethod();
                    changeBtnFlag();
                } else if (i == R.id.payUsingUDRb) {
                    paymentMethodMagical = PaymentMethodTypeEnum.Odyssey.getPaymentMethod();
                    changeBtnFlag();
                } else if (i == R.id.payUsingRozarpayRb) {
                    paymentMethodMagical = PaymentMethodTypeEnum.RozarPay.getPaymentMethod();
                    changeBtnFlag();
                }
            }
        });

        payUsingBhuvRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // Same mapping for the BhuvCity panel, gated by changeBtnFlagBhuv.
                if (i == R.id.payUsingIciciBhuvRb) {
                    paymentMethodBhuv = PaymentMethodTypeEnum.DebitCard.getPaymentMethod();
                    changeBtnFlagBhuv();
                } else if (i == R.id.payUsingWolletBhuvRb) {
                    paymentMethodBhuv = PaymentMethodTypeEnum.Wallet.getPaymentMethod();
                    changeBtnFlagBhuv();
                } else if (i == R.id.payUsingUDBhuvRb) {
                    paymentMethodBhuv = PaymentMethodTypeEnum.Odyssey.getPaymentMethod();
                    changeBtnFlagBhuv();
                } else if (i == R.id.payUsingRozarpayBhuvRb) {
                    paymentMethodBhuv = PaymentMethodTypeEnum.RozarPay.getPaymentMethod();
                    changeBtnFlagBhuv();
                }
            }
        });

        payUsingRouteSpecificRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // Route payment changes re-run the full route gate, which also checks the
                // stations, the routes, the date and the duration.
                if (i == R.id.payUsingIciciRouteSpecificRb) {
                    paymentMethodRoute = PaymentMethodTypeEnum.DebitCard.getPaymentMethod();
                    showGetFareForRouteSpecific();
                } else if (i == R.id.payUsingWolletRouteSpecificRb) {
                    paymentMethodRoute = PaymentMethodTypeEnum.Wallet.getPaymentMethod();
                    showGetFareForRouteSpecific();
                } else if (i == R.id.payUsingUDRouteSpecificRb) {
                    paymentMethodRoute = PaymentMethodTypeEnum.Odyssey.getPaymentMethod();
                    showGetFareForRouteSpecific();
                } else if (i == R.id.payUsingRozarpayRouteSpecificRb) {
                    paymentMethodRoute = PaymentMethodTypeEnum.RozarPay.getPaymentMethod();
                    showGetFareForRouteSpecific();
                }
            }
        });
    }

    /**
     * Shows Get Fare for the BhuvCity panel only when a real duration (id not 0) and one of the
     * four payment buttons are chosen. If a duration is chosen but no payment, the button is left
     * as it is. If the placeholder is selected, the button and the fare panel are hidden.
     */
    private void changeBtnFlagBhuv() {

        // serviceTypeBhuv is only ever set to 1 or 2, so this outer check passes for every value
        // the listeners assign.
        if (serviceTypeBhuv != 0) {
            if (allTypeFrequencyIdBhuv != 0) {
                if (payUsingIciciBhuvRb.isChecked() || payUsingWolletBhuvRb.isChecked() ||
                        payUsingUDBhuvRb.isChecked() || payUsingRozarpayBhuvRb.isChecked()) {
                    passInfoBtn.setVisibility(View.VISIBLE);
                    // Resetting the label to Get Fare means a fare already fetched must be fetched
                    // again before Pay Now is offered.
                    passInfoBtn.setText(GET_FARE);
                }
            } else if (allTypeFrequencyIdBhuv == 0) {
                passInfoBtn.setVisibility(View.GONE);
                fareDetailBhuvLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the BhuvCity start-date picker.
     */
    View.OnClickListener onFromDateBhuvPassClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setDateBhuvPassField();
        }
    };

    /**
     * Shows a date picker that starts on today and blocks earlier days. The picked date is stored
     * as the month-day-year request string and the day-month-year display string.
     */
    private void setDateBhuvPassField() {

        // Get Current Date
        final Calendar c = Calendar.getInstance();
        mBhuvYear = c.get(Calendar.YEAR);
        mBhuvMonth = c.get(Calendar.MONTH);
        mBhuvDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // The picker's month is zero-based, hence +1. These parts are not padded:
                        // picking day 7 of month index 2 gives "3-7-" plus the year for the
                        // request, and "7-3-" plus the year for display.
                        strSeletedBhuvPassDate = (monthOfYear + 1) + "-" + dayOfMonth + "-" + year;
                        strSeletedBhuvPassDateUI = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                        activateTxtBhuvBtn.setText(strSeletedBhuvPassDateUI);
                    }
                }, mBhuvYear, mBhuvMonth, mBhuvDay);

        // The minimum is the current time, so earlier days cannot be chosen while today stays
        // selectable.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());

        datePickerDialog.show();
    }

    private void hideFareLayoutForBhuvPass() {
        fareDetailBhuvLayout.setVisibility(View.GONE);
    }

    /**
     * Set to today's request date in bindViews. The UI string stays empty until a date is picked,
     * and only the request string is sent by the insert call.
     */
    String strSeletedBhuvPassDate = "", strSeletedBhuvPassDateUI = "";
    AdapterView.OnItemSelectedListener OnPassTypeSpinnerBhuvClicked = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            // The spinner position indexes the parallel id list built in typeListioner, so
            // position 0 (the placeholder) gives id 0 and hides the button.
            allTypeFrequencyIdBhuv = intPassFrequencyIDListBhuv.get(i);

            changeBtnFlagBhuv();

            // Hidden after the button update, because a new duration makes any shown fare out of
            // date.
            hideFareLayoutForBhuvPass();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private void callPassDurationType() {
        // The response arrives in typeListioner, which rebuilds the BhuvCity spinner.
        new GetAllPassFrequencyTypeApi(this).AllPassFrequencyTypeList(typeListioner);
    }

    GetAllPassFrequencyTypeApi.AllPassFrequencyTypeListioner typeListioner = new GetAllPassFrequencyTypeApi.AllPassFrequencyTypeListioner() {
        @Override
        public void onAllPassFrequencyTypeList(ArrayList<AllPassFrequencyType> getAllPassFrequencyTypeResponse) {

            // New lists are made for every response. If the response is null or empty they stay
            // empty and the spinner keeps its earlier adapter.
            intPassFrequencyIDListBhuv = new ArrayList<>();
            strDurationListBhuv = new ArrayList<>();

            if (getAllPassFrequencyTypeResponse != null && getAllPassFrequencyTypeResponse.size() > 0) {
                // The placeholder row with id 0 goes first, so real durations start at spinner
                // position 1.
                intPassFrequencyIDListBhuv.add(0);
                strDurationListBhuv.add("Click here to select pass type");

                for (int i = 0; i < getAllPassFrequencyTypeResponse.size(); i++) {

                    int intPassFrequencyID = getAllPassFrequencyTypeResponse.get(i).getIntPassFrequencyID();
                    String strDuration = getAllPassFrequencyTypeResponse.get(i).getStrDuration();

                    intPassFrequencyIDListBhuv.add(intPassFrequencyID);
                    strDurationListBhuv.add(strDuration);
                }

                // The adapter shows strDurationListBhuv, which keeps spinner positions aligned
                // with intPassFrequencyIDListBhuv.
                ArrayAdapter<String> allRecords = new ArrayAdapter<String>(DigitalPassDetailsActivity.this, android.R.layout.simple_spinner_item, strDurationListBhuv);
                allRecords.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                passTypeBhuvSpinner.setAdapter(allRecords);

            }
        }

        @Override
        public void onLoadAllPassFrequencyTypeFail() {
            // A failed load only shows a message; the spinner and the selected id are not changed.
            Toast.makeText(DigitalPassDetailsActivity.this, "Pass type not found", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void ServerError(String error) {
            Toast.makeText(DigitalPassDetailsActivity.this, "Error occured while processing your request", Toast.LENGTH_SHORT).show();
        }
    };

    /*------------------------------ Route Specific Pass Details ---------------------------------*/

    private void showRouteDialog(final ArrayList<RouteFromStationList> routeFromStationLists) {

        // Shows a dialog listing the routes returned for the chosen stations. Check boxes mark
        // route items in the passed list, and OK turns the checked items into routeNumberTxt and
        // routeNumberString. An empty list only shows a message.
        if (routeFromStationLists.size() > 0) {

            View view = LayoutInflater.from(this).inflate(R.layout.dialog_routenew, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);

            ListView routeListView = (ListView) view.findViewById(R.id.recycler_route);
            Button closeBtn = (Button) view.findViewById(R.id.btn_close);
            Button okBtn = view.findViewById(R.id.okBtn);

            // Touching outside does not dismiss the dialog, so it closes only through Close or OK.
            final AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
            // The transparent background lets the inflated dialog layout draw its own shape.
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The adapter gets the same list objects that the OK handler later reads, so the
            // checked flags set below are what OK sees.
            final RouteListAdapter adapter = new RouteListAdapter(routeFromStationLists, DigitalPassDetailsActivity.this);
            routeListView.setAdapter(adapter);

            adapter.setOnCheckedChangeListener(new RouteListAdapter.CheckedChangeListener() {
                @Override
                public void onCheckedChange(int position, boolean isChecked) {

                    // Writes the check-box state back into the route item, because the OK handler
                    // reads isChecked from these items.
                    if (isChecked) {
                        routeFromStationLists.get(position).setChecked(true);
                    } else {
                        routeFromStationLists.get(position).setChecked(false);
                    }
                }
            });

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // OK builds two comma-joined lists in the order the routes were checked: route
                    // numbers for display and route ids for the fare call. For example, checked
                    // routes numbered 5 and 12 with ids 31 and 40 give "5,12" and "31,40". The
                    // checkedCount only keeps the first entry from getting a leading comma. If
                    // nothing is checked, the displayed text becomes empty, which keeps Get Fare
                    // hidden.
                    alert.dismiss();
                    String routeNumbers = "";
                    int checkedCount = 0;
                    for (int i = 0; i < routeFromStationLists.size(); i++) {

                        if (routeFromStationLists.get(i).isChecked()) {

                            if (checkedCount == 0) {
                                routeNumbers = "" + routeFromStationLists.get(i).getRouteNo();
                                routeNumberString = "" + routeFromStationLists.get(i).getRouteId();
                            } else {
                                routeNumbers = routeNumbers + "," + routeFromStationLists.get(i).getRouteNo();
                                routeNumberString = routeNumberString + "," + routeFromStationLists.get(i).getRouteId();
                            }

                            checkedCount += 1;
                        }
                    }

                    // The displayed route numbers are what the route gate and the Get Fare checks
                    // test for emptiness; the ids go to the server.
                    routeNumberTxt.setText(routeNumbers);
                    showGetFareForRouteSpecific();
                }
            });

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close only dismisses the dialog. routeNumberTxt, routeNumberString and the
                    // items' checked flags are left as they are.
                    alert.dismiss();
                }
            });
            alert.show();


        } else {
            // The caller already checks the list size before calling, so this branch runs only if
            // another caller passes an empty list.
            Toast.makeText(this, "Routes not found", Toast.LENGTH_SHORT).show();
        }
    }

    View.OnClickListener onRouteSpecificActivateFromBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the route-specific start-date picker.
            setDateRouteSpecificField();
        }
    };

    /**
     * Works like setDateBhuvPassField: the picker starts on today, earlier days are blocked, and
     * it writes the request string and the display text for the route panel.
     */
    private void setDateRouteSpecificField() {

        // Get Current Date
        final Calendar c = Calendar.getInstance();
        routeYear = c.get(Calendar.YEAR);
        routeMonth = c.get(Calendar.MONTH);
        routeDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // The unpadded month-day-year string is what InsertPassDetailsApi receives
                        // as the route pass start date.
                        strRouteSeletedDate = (monthOfYear + 1) + "-" + dayOfMonth + "-" + year;
                        strRouteSeletedDateUI = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                        activateRouteTxtBtn.setText(strRouteSeletedDateUI);
                    }
                }, routeYear, routeMonth, routeDay);

        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());

        datePickerDialog.show();
    }

    /**
     * The request string gets today's date in bindViews. The UI string is set only by the picker.
     */
    String strRouteSeletedDate = "", strRouteSeletedDateUI = "";
    AdapterView.OnItemSelectedListener OnPassTypeSpinnerRouteSpecificClicked = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            // The position indexes intPassFrequencyIDListRoute, which
            // allPassFrequencyTypeRouteSpeficListioner builds with the placeholder id 0 at
            // position 0.
            allTypeFrequencyIdRouteSpecific = intPassFrequencyIDListRoute.get(i);

            showGetFareForRouteSpecific();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Decides whether the shared button shows Get Fare for the route panel. The source must be a
     * picked station whose name matches the field, a payment method must be chosen, and the
     * destination must match its field. Then routes, a date and a real duration must be set. Any
     * failed step hides the button, and a source or destination mismatch also clears the routes.
     * If no source has been picked, the method returns without touching the button.
     */
    private void showGetFareForRouteSpecific() {

        if (sourceLocation != null && !TextUtils.isEmpty(autoComTexFromLoc.getText().toString())) {

            // The field must still equal the picked station's name; any edit after picking goes to
            // the else branch, which clears the routes.
            if (TextUtils.equals(sourceLocation.getStationName(), autoComTexFromLoc.getText().toString())) {

                // With no payment button checked, the button is hidden and the method stops before
                // the destination is checked.
                if (!payUsingIciciRouteSpecificRb.isChecked() && !payUsingWolletRouteSpecificRb.isChecked() && !payUsingUDRouteSpecificRb.isChecked() && !payUsingRozarpayRouteSpecificRb.isChecked()) {
                    passInfoBtn.setVisibility(View.GONE);
                    passInfoBtn.setText(GET_FARE);
                    return;
                }

                // If no destination has been picked, or its field is empty, nothing after the
                // payment check changes the button.
                if (destinationLocation != null && !TextUtils.isEmpty(autoComTexToLoc.getText().toString())) {

                    if (!TextUtils.equals(destinationLocation.getStationName(), autoComTexToLoc.getText().toString())) {

                        // The routes belonged to the old destination, so they are cleared along
                        // with hiding the button.
                        routeNumberTxt.setText("");
                        passInfoBtn.setVisibility(View.GONE);
                        passInfoBtn.setText(GET_FARE);
                        return;
                    }

                    // The displayed route numbers are non-empty only after the route dialog's OK
                    // has checked at least one route.
                    String routeNumbers = routeNumberTxt.getText().toString().trim();
                    System.out.println("routeNumbers : " + routeNumbers);
                    if (!TextUtils.isEmpty(routeNumbers)) {

                        // bindViews writes today's date here, so this text is normally non-empty.
                        String passFromDate = activateRouteTxtBtn.getText().toString().trim();

                        System.out.println("passFromDate : " + passFromDate);

                        if (!TextUtils.isEmpty(passFromDate)) {

                            // Only a real duration id shows Get Fare, as in the other panels;
                            // position 0 of the spinner gives 0.
                            if (allTypeFrequencyIdRouteSpecific != 0) {
                                passInfoBtn.setVisibility(View.VISIBLE);
                                passInfoBtn.setText(GET_FARE);
                            } else {
                                passInfoBtn.setVisibility(View.GONE);
                                passInfoBtn.setText(GET_FARE);
                            }

                        } else {
                            passInfoBtn.setVisibility(View.GONE);
                            passInfoBtn.setText(GET_FARE);
                        }
                    } else {
                        passInfoBtn.setVisibility(View.GONE);
                        passInfoBtn.setText(GET_FARE);
                    }
                }
            } else {

                // The source text no longer matches the picked station, so the routes chosen for
                // it are cleared.
                routeNumberTxt.setText("");
                passInfoBtn.setVisibility(View.GONE);
                passInfoBtn.setText(GET_FARE);
            }
        }
    }

    private void routeSpecificPassGetDuration() {
        // The response goes to allPassFrequencyTypeRouteSpeficListioner, which fills the route
        // panel's own spinner.
        new GetAllPassFrequencyTypeApi(this).AllPassFrequencyTypeList(allPassFrequencyTypeRouteSpeficListioner);
    }

    GetAllPassFrequencyTypeApi.AllPassFrequencyTypeListioner allPassFrequencyTypeRouteSpeficListioner = new GetAllPassFrequencyTypeApi.AllPassFrequencyTypeListioner() {
        @Override
        public void onAllPassFrequencyTypeList(ArrayList<AllPassFrequencyType> getAllPassFrequencyTypeResponse) {

            // Same build as typeListioner: placeholder id 0 first, then each server duration, in
            // parallel lists.
            intPassFrequencyIDListRoute = new ArrayList<>();
            strDurationListRoute = new ArrayList<>();

            if (getAllPassFrequencyTypeResponse != null && getAllPassFrequencyTypeResponse.size() > 0) {
                intPassFrequencyIDListRoute.add(0);
                strDurationListRoute.add("Click here to select pass type");

                for (int i = 0; i < getAllPassFrequencyTypeResponse.size(); i++) {

                    int intPassFrequencyID = getAllPassFrequencyTypeResponse.get(i).getIntPassFrequencyID();
                    String strDuration = getAllPassFrequencyTypeResponse.get(i).getStrDuration();

                    intPassFrequencyIDListRoute.add(intPassFrequencyID);
                    strDurationListRoute.add(strDuration);
                }

                ArrayAdapter<String> allRecords = new ArrayAdapter<String>(DigitalPassDetailsActivity.this, android.R.layout.simple_spinner_item, strDurationListRoute);
                allRecords.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                passTypeRouteSpinner.setAdapter(allRecords);

            }
        }

        @Override
        public void onLoadAllPassFrequencyTypeFail() {
            Toast.makeText(DigitalPassDetailsActivity.this, "Pass type not found", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void ServerError(String error) {
            Toast.makeText(DigitalPassDetailsActivity.this, "Error occured while processing your request", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Receives station suggestions for one field, chosen by callType. It installs a fresh adapter
     * and a click handler that records the picked station.
     */
    GetStationList.StationListListioner stationListListioner = new GetStationList.StationListListioner() {
        @Override
        public void onLoadStationList(final ArrayList<StationInfo> stationInfos, GetStationList.CallType callType) {

            AppUtill.showLog("stationInfos==> " + stationInfos.size());

            // A new adapter is made for each response, so the suggestions always reflect the
            // latest text lookup.
            cityListAdapter = new CityListAdapter(DigitalPassDetailsActivity.this, R.layout.city_list_item, stationInfos);

            if (callType == GetStationList.CallType.FROM) {

                autoComTexFromLoc.setAdapter(cityListAdapter);
                // After the first result the threshold drops to 1, so later edits show suggestions
                // after a single character.
                autoComTexFromLoc.setThreshold(1);

                autoComTexFromLoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The picked StationInfo becomes the source whose name later checks
                        // compare with the field text.
                        sourceLocation = stationInfos.get(position);
                        // setText fires the field's TextWatcher, which runs another station lookup
                        // and the route gate with the new text.
                        autoComTexFromLoc.setText(stationInfos.get(position).getStationName());
                        AppUtill.hideKeyBoard(DigitalPassDetailsActivity.this, autoComTexFromLoc);

                        showGetFareForRouteSpecific();

                        // Routes chosen earlier belonged to the previous station pair, so they are
                        // cleared.
                        routeNumberTxt.setText("");
                    }
                });
            } else {
                autoComTexToLoc.setAdapter(cityListAdapter);
                autoComTexToLoc.setThreshold(1);

                autoComTexToLoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The destination is recorded the same way as the source; the route gate
                        // and the Get Route check compare its name with the field.
                        destinationLocation = stationInfos.get(position);
                        autoComTexToLoc.setText(stationInfos.get(position).getStationName());

                        showGetFareForRouteSpecific();
                        // Clears routes because a new destination can be served by different
                        // routes.
                        routeNumberTxt.setText("");

                        new Utils().hideSoftKeyboard(autoComTexToLoc);
                    }

                });
            }
        }

        // A failed station lookup is ignored: the field keeps its previous adapter and no message
        // is shown.
        @Override
        public void onFail() {

        }

        @Override
        public void onNoBusAvailable(String noBusAvailStr) {

        }
    };

    /**
     * Validates the source and the destination in order, each with its own message, and rejects
     * the same station at both ends. Only then does it request the routes between them.
     */
    View.OnClickListener onGetRouteListBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (sourceLocation != null && !TextUtils.isEmpty(autoComTexFromLoc.getText().toString())) {

                // A picked station whose name differs from the current text means the user edited
                // the field, so the routes are cleared and a new pick is requested.
                if (!TextUtils.equals(sourceLocation.getStationName(), autoComTexFromLoc.getText().toString())) {
                    routeNumberTxt.setText("");
                    Toast.makeText(DigitalPassDetailsActivity.this, "Please select proper source station", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (destinationLocation != null && !TextUtils.isEmpty(autoComTexToLoc.getText().toString())) {

                    if (!TextUtils.equals(destinationLocation.getStationName(), autoComTexToLoc.getText().toString())) {
                        routeNumberTxt.setText("");
                        Toast.makeText(DigitalPassDetailsActivity.this, "Please select proper destination station", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Station ids, not names, are sent to the route API.
                    int source = sourceLocation.getStationId();
                    int destination = destinationLocation.getStationId();

                    // Ids are compared so that the same station picked in both fields is rejected
                    // before any request.
                    if (source != destination) {
                        new GetRouteFromStationApi(DigitalPassDetailsActivity.this).executeGetRouteFromStation(String.valueOf(source), String.valueOf(destination), getRouteFromStationListioner);
                    } else {
                        Toast.makeText(DigitalPassDetailsActivity.this, "From and To station can't be same.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DigitalPassDetailsActivity.this, "Please select your destination station.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(DigitalPassDetailsActivity.this, "Please select your source station.", Toast.LENGTH_SHORT).show();
            }
        }
    };


    GetRouteFromStationApi.GetRouteFromStationListioner getRouteFromStationListioner = new GetRouteFromStationApi.GetRouteFromStationListioner() {
        @Override
        public void onSuccess(String response) {
            // The server sends this plain text instead of a JSON array when there are no routes,
            // so it is checked before parsing.
            if (response.equalsIgnoreCase("NO ROUTE AVAILABLE")) {
                Toast.makeText(DigitalPassDetailsActivity.this, "No routes available.", Toast.LENGTH_SHORT).show();
            } else {

                JSONArray jsonArray;
                ArrayList<RouteFromStationList> routeFromStationLists = null;
                try {
                    jsonArray = new JSONArray(response);
                    routeFromStationLists = new ArrayList<>();

                    System.out.println("jsonObject : " + jsonArray.toString());
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject childJSONObject = jsonArray.getJSONObject(i);

                        RouteFromStationList data = new RouteFromStationList();

                        // Only entries whose isrouteselected is "1" become dialog rows. Each row
                        // starts unchecked so the dialog opens with nothing chosen.
                        if (childJSONObject.getString("isrouteselected").equalsIgnoreCase("1")) {
                            data.setRouteId(childJSONObject.getInt("routeId"));
                            data.setRouteName(childJSONObject.getString("routeName"));
                            data.setRouteNo(childJSONObject.getString("routeNo"));
                            data.setChecked(false);
                            routeFromStationLists.add(data);
                        }
                    }

                } catch (Exception e) {
                    // If parsing fails partway, the rows added before the failure are still shown.
                    // If the array itself cannot be parsed, the list stays null and the no-routes
                    // message follows.
                    System.out.println("ERROR==> " + e.getMessage());
                }

                if (routeFromStationLists != null && routeFromStationLists.size() > 0) {
                    showRouteDialog(routeFromStationLists);
                } else {
                    Toast.makeText(DigitalPassDetailsActivity.this, "No routes available", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onFail() {
            // A failed route request shows the same message as an empty result.
            Toast.makeText(DigitalPassDetailsActivity.this, "No routes available", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Comma-joined route ids of the checked routes, built by the route dialog's OK handler. Both
     * the route fare call and the route insert send this value.
     */
    String routeNumberString = "";
    /*------------------------------ Magical Pass Details ---------------------------------*/
    @Override
    protected void onResume() {
        // Durations for the Magical panel are reloaded on every resume. The rebuilt adapter moves
        // the spinner back to its placeholder, which hides the Get Fare button.
        super.onResume();
        new GetAllPassFrequencyTypeApi(this).AllPassFrequencyTypeList(allPassFrequencyTypeMagicalListioner);
    }

    GetAllPassFrequencyTypeApi.AllPassFrequencyTypeListioner allPassFrequencyTypeMagicalListioner = new GetAllPassFrequencyTypeApi.AllPassFrequencyTypeListioner() {
        @Override
        public void onAllPassFrequencyTypeList(ArrayList<AllPassFrequencyType> getAllPassFrequencyTypeResponse) {

            // Same build as the other duration listeners, into the Magical panel's lists, with
            // placeholder id 0 at position 0.
            intPassFrequencyIDList = new ArrayList<>();
            strDurationList = new ArrayList<>();

            if (getAllPassFrequencyTypeResponse != null && getAllPassFrequencyTypeResponse.size() > 0) {
                intPassFrequencyIDList.add(0);
                strDurationList.add("Click here to select pass type");

                for (int i = 0; i < getAllPassFrequencyTypeResponse.size(); i++) {

                    int intPassFrequencyID = getAllPassFrequencyTypeResponse.get(i).getIntPassFrequencyID();
                    String strDuration = getAllPassFrequencyTypeResponse.get(i).getStrDuration();

                    intPassFrequencyIDList.add(intPassFrequencyID);
                    strDurationList.add(strDuration);
                }

                ArrayAdapter<String> allRecords = new ArrayAdapter<String>(DigitalPassDetailsActivity.this, android.R.layout.simple_spinner_item, strDurationList);
                allRecords.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                passTypeSpinner.setAdapter(allRecords);

            }
        }

        @Override
        public void onLoadAllPassFrequencyTypeFail() {
            Toast.makeText(DigitalPassDetailsActivity.this, "Pass type not found", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void ServerError(String error) {
            Toast.makeText(DigitalPassDetailsActivity.this, "Error occured while processing your request", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Magical start-date picker. It starts on today, blocks earlier days, and stores the date both
     * as a request string and as display text.
     */
    private void setDateField() {

        // Get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        strSelectedDateMagicalUi = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                        // Month first for the request, as in showDateMMDDYY, but without padding:
                        // day 9 of month index 10 gives "11-9-" plus the year.
                        strSeletedDateMagical = (monthOfYear + 1) + "-" + dayOfMonth + "-" + year;
                        activateTxtBtn.setText(strSelectedDateMagicalUi);
                    }
                }, mYear, mMonth, mDay);

        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());

        datePickerDialog.show();
    }

    View.OnClickListener onActivateBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setDateField();
        }
    };

    /**
     * The request string is set to today in bindViews, so Pay Now has a date even if the picker
     * was never used.
     */
    String strSeletedDateMagical = "", strSelectedDateMagicalUi = "";
    AdapterView.OnItemSelectedListener OnPassTypeSpinnerClicked = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            // Position 0 maps to id 0, which hides the button and the fare panel through
            // changeBtnFlag.
            allTypeFrequencyIdMagic = intPassFrequencyIDList.get(i);

            changeBtnFlag();

            hideFareLayoutForMagicPass();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Handles the shared button. The label chooses the stage (Get Fare fetches a fare, Pay Now
     * inserts the pass) and the tag chooses which panel's fields are used. Results arrive
     * asynchronously in getFareListioner, getFareRouteSpecificListioner or
     * insertPassDetailsListioner.
     */
    View.OnClickListener onPassInfoBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            String passInfoBtnName = passInfoBtn.getText().toString();
            // The tag is set only by bindViews and the pass-type radio listener, to "Magical",
            // "BhuvCity" or "RouteSpecific".
            String passType = passInfoBtn.getTag().toString();

            if (TextUtils.equals(passInfoBtnName, GET_FARE)) { // Click Get Fare button

                if (TextUtils.equals(passType, "Magical")) {

                    // The "Magical" passed to the constructor comes back as passTag in
                    // getFareListioner, which uses it to pick the panel that shows the fare.
                    new GetFareApi(DigitalPassDetailsActivity.this, "Magical").GetFareList
                            (
                                    serviceType + "",
                                    "1",
                                    allTypeFrequencyIdMagic + "",
                                    "", // route no,
                                    "1", // pass type. 1 - general pass, 2- city/bhuvan pass
                                    "0", //// source StationID
                                    "0", //// drop StationID
                                    paymentMethodMagical,
                                    getFareListioner
                            );

                } else if (TextUtils.equals(passType, "BhuvCity")) {
                    // Same call with the BhuvCity selections and pass type 2; the "BhuvCity"
                    // constructor argument routes the response to the BhuvCity fare panel.
                    new GetFareApi(DigitalPassDetailsActivity.this, "BhuvCity").GetFareList
                            (
                                    serviceTypeBhuv + "",
                                    "1",
                                    allTypeFrequencyIdBhuv + "",
                                    "", // route no,
                                    "2", // pass type. 1 - general pass, 2- bhuvaneswar, 3- route specific
                                    "0", //// source StationID
                                    "0", //// drop StationID
                                    paymentMethodBhuv,
                                    getFareListioner
                            );

                } else if (TextUtils.equals(passType, "RouteSpecific")) {

                    // The route gate is repeated here with a message for the first missing input.
                    // Unlike the gate, these checks do not compare the field text with the picked
                    // station names.
                    if (sourceLocation != null && !TextUtils.isEmpty(autoComTexFromLoc.getText().toString())) {

                        if (destinationLocation != null && !TextUtils.isEmpty(autoComTexToLoc.getText().toString())) {

                            String routeNumbers = routeNumberTxt.getText().toString().trim();
                            System.out.println("routeNumbers : " + routeNumbers);
                            if (!TextUtils.isEmpty(routeNumbers)) {

                                String passFromDate = activateRouteTxtBtn.getText().toString().trim();

                                System.out.println("passFromDate : " + passFromDate);

                                if (!TextUtils.isEmpty(passFromDate)) {


                                    if (allTypeFrequencyIdRouteSpecific != 0) {

                                        // Station ids are sent as strings, as the fare API takes
                                        // all its arguments except the payment code as text.
                                        String fromStationId = sourceLocation.getStationId() + "";
                                        String toStationId = destinationLocation.getStationId() + "";
                                        String passValidFrom = activateRouteTxtBtn.getText().toString().trim();

                                        System.out.println("fromStationId : " + fromStationId + " toStationId : " + toStationId + " routesNumbes : " + routeNumberString + " passValidFrom : " + passValidFrom + " allTypeFrequencyIdRouteSpecific : " + allTypeFrequencyIdRouteSpecific + " serviceTypeRoute : " + serviceTypeRoute);
                                        // The route argument is routeNumberString (route ids), not
                                        // the route numbers shown in routeNumberTxt.
                                        new GetFareRouteSpecificApi(DigitalPassDetailsActivity.this).GetRouteSpecificFareList(serviceTypeRoute + "",
                                                "1",
                                                allTypeFrequencyIdRouteSpecific + "",
                                                routeNumberString, // route no,
                                                "3", // pass type. 1 - general pass, 2- bhuvaneswar, 3- route specific
                                                fromStationId, //// source StationID
                                                toStationId, //// drop StationID
                                                paymentMethodRoute,
                                                getFareRouteSpecificListioner);
                                    } else {
                                        Toast.makeText(DigitalPassDetailsActivity.this, "Please select pass type", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(DigitalPassDetailsActivity.this, "Please select select pass from date", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(DigitalPassDetailsActivity.this, "Please select routes", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(DigitalPassDetailsActivity.this, "Please select destination station", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DigitalPassDetailsActivity.this, "Please select source station", Toast.LENGTH_SHORT).show();
                    }
                }

            } else if (TextUtils.equals(passInfoBtnName, PAY_NOW)) {

                // An empty string is used when no USER_ID is stored; the value is passed to the
                // insert API as it is.
                String userId = PreferenceUtil.getPref(DigitalPassDetailsActivity.this).getString("USER_ID", "");
                String passTag = passInfoBtn.getTag().toString();

                if (TextUtils.equals(passTag, "Magical")) {

                    // Pay Now is shown only after a fare response has set getFareInfo. If a
                    // failure cleared it, the click does nothing.
                    if (getFareInfo != null) {
                        // Service type, frequency and fare are taken from the fare response, not
                        // from the current radios, so the insert matches the fare that was shown.
                        new InsertPassDetailsApi(DigitalPassDetailsActivity.this, "Magical").InsertPassDetailsList(userId,
                                getFareInfo.getIntServiceTypeID() + "",
                                getFareInfo.getIntPassFrequencyID() + "",
                                getFareInfo.getDecFare() + "",
                                strSeletedDateMagical,
                                "0", // source id,
                                "0", // drop id,
                                "", // route id,
                                "1", // pass type,
                                paymentMethodMagical + "",
                                insertPassDetailsListioner
                        );
                    }
                } else if (TextUtils.equals(passTag, "BhuvCity")) {

                    // The BhuvCity insert differs from the Magical one only in its date string,
                    // pass type 2 and payment code.
                    if (getFareInfo != null) {
                        new InsertPassDetailsApi(DigitalPassDetailsActivity.this, "BhuvCity").InsertPassDetailsList(userId,
                                getFareInfo.getIntServiceTypeID() + "",
                                getFareInfo.getIntPassFrequencyID() + "",
                                getFareInfo.getDecFare() + "",
                                strSeletedBhuvPassDate,
                                "0", // source id,
                                "0", // drop id,
                                "", // route id,
                                "2", // pass type,
                                paymentMethodBhuv + "",
                                insertPassDetailsListioner
                        );
                    }
                } else if (TextUtils.equals(passTag, "RouteSpecific")) {

                    // The route insert checks the route inputs again. A missing input shows a
                    // message and no insert is made.
                    if (getFareInfo != null) {

                        if (sourceLocation != null && !TextUtils.isEmpty(autoComTexFromLoc.getText().toString())) {

                            if (destinationLocation != null && !TextUtils.isEmpty(autoComTexToLoc.getText().toString())) {

                                String routeNumbers = routeNumberTxt.getText().toString().trim();

                                if (!TextUtils.isEmpty(routeNumbers)) {

                                    if (allTypeFrequencyIdRouteSpecific != 0) {

                                        String fromStationId = sourceLocation.getStationId() + "";
                                        String toStationId = destinationLocation.getStationId() + "";

                                        // The route field sent here is routeNumberString, which
                                        // holds the route ids, as in the fare call above. The text
                                        // shown in routeNumberTxt holds the route numbers.
                                        new InsertPassDetailsApi(DigitalPassDetailsActivity.this, "RouteSpecific").InsertPassDetailsList(userId,
                                                getFareInfo.getIntServiceTypeID() + "",
                                                getFareInfo.getIntPassFrequencyID() + "",
                                                getFareInfo.getDecFare() + "",
                                                strRouteSeletedDate,
                                                fromStationId, // source id,
                                                toStationId, // drop id,
                                                routeNumberString, // route id,
                                                "3", // pass type,
                                                paymentMethodRoute + "",
                                                insertPassDetailsListioner
                                        );
                                    } else {
                                        Toast.makeText(DigitalPassDetailsActivity.this, "Please select pass type", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(DigitalPassDetailsActivity.this, "Please select routes", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(DigitalPassDetailsActivity.this, "Please select destination station", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(DigitalPassDetailsActivity.this, "Please select source station", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        }
    };

    /**
     * Handles the route fare result: a fare is stored in getFareInfo and shown, and the button
     * becomes Pay Now. A failure clears getFareInfo and hides the route fare panel.
     */
    GetFareRouteSpecificApi.GetFareRouteSpecificListioner getFareRouteSpecificListioner = new GetFareRouteSpecificApi.GetFareRouteSpecificListioner() {
        @Override
        public void onFareRouteSpecificList(GetFareInfo getFareRouteSpecificResp) {

            // A null response changes nothing, so the button keeps the Get Fare label.
            if (getFareRouteSpecificResp != null) {

                getFareInfo = getFareRouteSpecificResp;

                fareLayoutRouteSpecific.setVisibility(View.VISIBLE);
                // Switching the label here moves the next click to the insert branch.
                passInfoBtn.setText(PAY_NOW);

                totalFareRouteSpecificTxt.setText("" + getFareRouteSpecificResp.getDecFare());
            }
        }

        @Override
        public void onLoadRouteSpecifictFareFail() {
            // Clearing the stored fare makes a later Pay Now click on this panel do nothing.
            getFareInfo = null;
            fareLayoutRouteSpecific.setVisibility(View.GONE);
            Toast.makeText(DigitalPassDetailsActivity.this, "Fare not found.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void ServerError(String error) {
            getFareInfo = null;
            fareLayoutRouteSpecific.setVisibility(View.GONE);
            Toast.makeText(DigitalPassDetailsActivity.this, "Error occured while processing your request", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Handles Magical and BhuvCity fares. passTag is the value given to the GetFareApi
     * constructor, so each result updates only the panel that asked for it.
     */
    GetFareApi.GetFareListioner getFareListioner = new GetFareApi.GetFareListioner() {
        @Override
        public void onTicketFareList(GetFareInfo getFareResponse, String passTag) {

            if (getFareResponse != null) {

                if (TextUtils.equals(passTag, "Magical")) {
                    // The stored fare is later used for the insert arguments, the wallet amount
                    // and the Razorpay amount.
                    getFareInfo = getFareResponse;
                    fareDetailLayout.setVisibility(View.VISIBLE);
                    passInfoBtn.setText(PAY_NOW);
                    totalFareTxt.setText("" + getFareResponse.getDecFare());
                } else if (TextUtils.equals(passTag, "BhuvCity")) {
                    getFareInfo = getFareResponse;
                    fareDetailBhuvLayout.setVisibility(View.VISIBLE);
                    passInfoBtn.setText(PAY_NOW);
                    totalFareBhuvTxt.setText("" + getFareResponse.getDecFare());
                }
            }
        }

        @Override
        public void onLoadTicketFareFail(String passTag) {
            // A failure clears the stored fare and hides only the panel named by passTag; the
            // toast is shown for either tag.
            if (TextUtils.equals(passTag, "Magical")) {
                getFareInfo = null;
                fareDetailLayout.setVisibility(View.GONE);
            } else if (TextUtils.equals(passTag, "BhuvCity")) {
                getFareInfo = null;
                fareDetailBhuvLayout.setVisibility(View.GONE);
            }

            Toast.makeText(DigitalPassDetailsActivity.this, "Pass amount not found", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void ServerError(String error, String passTag) {
            if (TextUtils.equals(passTag, "Magical")) {
                getFareInfo = null;
                fareDetailLayout.setVisibility(View.GONE);
            } else if (TextUtils.equals(passTag, "BhuvCity")) {
                getFareInfo = null;
                fareDetailBhuvLayout.setVisibility(View.GONE);
            }
            // Unlike the other failures, the server's error text is shown to the user.
            Toast.makeText(DigitalPassDetailsActivity.this, "" + error, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Handles the insert result. The pass type echoed by InsertPassDetailsApi selects the panel's
     * payment code, and the code selects the next step. Debit card and Odyssey open
     * PaymentWebActivity, Wallet first requests gateway values through GetRSAApi, and RozarPay
     * opens Checkout with the gateway order id.
     */
    InsertPassDetailsApi.InsertPassDetailsListioner insertPassDetailsListioner = new InsertPassDetailsApi.InsertPassDetailsListioner() {
        @Override
        public void onInsertPassDetailsList(InsertPassDetails insertPassDetailsResponse, String passType) {

            // The return URL feeds the web payment screen, the pass id identifies the new pass,
            // and the PG order id is passed to the Razorpay checkout.
            String returnUrl = insertPassDetailsResponse.getReturnURL();
            String passID = insertPassDetailsResponse.getPassId();
            String strTxnId = insertPassDetailsResponse.getPGOrderID();
            String userId = PreferenceUtil.getPref(DigitalPassDetailsActivity.this).getString("USER_ID", "");

            System.out.println("returnUrl : " + returnUrl + " passId : " + passID);

            if (TextUtils.equals(passType, "Magical")) {

                // A return URL and a pass id are required for every payment method, including
                // wallet and Razorpay, which do not use the URL.
                if (!TextUtils.isEmpty(returnUrl) && !returnUrl.equalsIgnoreCase(null) && !returnUrl.equalsIgnoreCase("null")) {

                    if (!TextUtils.isEmpty(passID) && !passID.equalsIgnoreCase(null) && !passID.equalsIgnoreCase("null")) {

                        // The code is compared with the enum values, so a payment code of -1
                        // matches no branch and nothing further happens.
                        if (paymentMethodMagical == PaymentMethodTypeEnum.DebitCard.getPaymentMethod() || paymentMethodMagical == PaymentMethodTypeEnum.Odyssey.getPaymentMethod()) {
                            // Debit card and Odyssey payments run in the web payment screen
                            Intent intent = new Intent(DigitalPassDetailsActivity.this, PaymentWebActivity.class);
                            // The web screen receives the gateway URL and the pass id as txnId.
                            // The FromDigitalPass extra tells it which flow started it.
                            intent.putExtra("paymentUrl", returnUrl);
                            intent.putExtra("txnId", passID + "");
                            intent.putExtra("FromDigitalPass", "FromDigitalPass");
                            startActivity(intent);
                            // This screen is finished so that Back from the payment screen does
                            // not return to a filled-in form.
                            finish();

                        } else if (paymentMethodMagical == PaymentMethodTypeEnum.Wallet.getPaymentMethod()) {
                            // Wallet payment
                            new GetRSAApi(DigitalPassDetailsActivity.this).executeRSA("" + passID, userId, getFareInfo.getDecFare() + "", rsaListioner);

                        } else if (paymentMethodMagical == PaymentMethodTypeEnum.RozarPay.getPaymentMethod()) {
                            // Rozarpay payment
                            if(!TextUtils.isEmpty(strTxnId))
                            {
                                // The gateway order id from the insert response becomes Checkout's
                                // order_id; an empty id shows a message instead.
                                initializeRozarpay(strTxnId);
                            }else
                            {
                                Toast.makeText(DigitalPassDetailsActivity.this,"Order id should be valid",Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        // Without a pass id there is nothing to pay for, so no payment screen is
                        // opened.
                        Toast.makeText(DigitalPassDetailsActivity.this, "Pass id not found", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(DigitalPassDetailsActivity.this, "Return url not found", Toast.LENGTH_SHORT).show();
                }

            } else if (TextUtils.equals(passType, "BhuvCity")) {

                // Same checks and dispatch as the Magical branch, using paymentMethodBhuv.
                if (!TextUtils.isEmpty(returnUrl) && !returnUrl.equalsIgnoreCase(null) && !returnUrl.equalsIgnoreCase("null")) {

                    if (!TextUtils.isEmpty(passID) && !passID.equalsIgnoreCase(null) && !passID.equalsIgnoreCase("null")) {

                        if (paymentMethodBhuv == PaymentMethodTypeEnum.DebitCard.getPaymentMethod() || paymentMethodBhuv == PaymentMethodTypeEnum.Odyssey.getPaymentMethod()) {
                            // Debit card and Odyssey payments run in the web payment screen
                            Intent intent = new Intent(DigitalPassDetailsActivity.this, PaymentWebActivity.class);
                            intent.putExtra("paymentUrl", returnUrl);
                            intent.putExtra("txnId", passID + "");
                            intent.putExtra("FromDigitalPass", "FromDigitalPass");
                            startActivity(intent);
                            finish();

                        } else if (paymentMethodBhuv == PaymentMethodTypeEnum.Wallet.getPaymentMethod()) {
                            // Wallet payment
                            new GetRSAApi(DigitalPassDetailsActivity.this).executeRSA("" + passID, userId, getFareInfo.getDecFare() + "", rsaListioner);

                        } else if (paymentMethodBhuv == PaymentMethodTypeEnum.RozarPay.getPaymentMethod()) {
                            // Rozarpay payment
                            if(!TextUtils.isEmpty(strTxnId))
                            {
                                initializeRozarpay(strTxnId);
                            }else
                            {
                                Toast.makeText(DigitalPassDetailsActivity.this,"Order id should be valid",Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(DigitalPassDetailsActivity.this, "Pass id not found", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(DigitalPassDetailsActivity.this, "Return url not found", Toast.LENGTH_SHORT).show();
                }

            } else if (TextUtils.equals(passType, "RouteSpecific")) {

                // Same checks and dispatch as the Magical branch, using paymentMethodRoute.
                if (!TextUtils.isEmpty(returnUrl) && !returnUrl.equalsIgnoreCase(null) && !returnUrl.equalsIgnoreCase("null")) {

                    if (!TextUtils.isEmpty(passID) && !passID.equalsIgnoreCase(null) && !passID.equalsIgnoreCase("null")) {

                        if (paymentMethodRoute == PaymentMethodTypeEnum.DebitCard.getPaymentMethod() || paymentMethodRoute == PaymentMethodTypeEnum.Odyssey.getPaymentMethod()) {
                            // Debit card and Odyssey payments run in the web payment screen
                            Intent intent = new Intent(DigitalPassDetailsActivity.this, PaymentWebActivity.class);
                            intent.putExtra("paymentUrl", returnUrl);
                            intent.putExtra("txnId", passID + "");
                            intent.putExtra("FromDigitalPass", "FromDigitalPass");
                            startActivity(intent);
                            finish();

                        } else if (paymentMethodRoute == PaymentMethodTypeEnum.Wallet.getPaymentMethod()) {
                            // Wallet payment
                            new GetRSAApi(DigitalPassDetailsActivity.this).executeRSA("" + passID, userId, getFareInfo.getDecFare() + "", rsaListioner);

                        } else if (paymentMethodRoute == PaymentMethodTypeEnum.RozarPay.getPaymentMethod()) {
                            // Rozarpay payment
                            if(!TextUtils.isEmpty(strTxnId))
                            {
                                initializeRozarpay(strTxnId);
                            }else
                            {
                                Toast.makeText(DigitalPassDetailsActivity.this,"Order id should be valid",Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(DigitalPassDetailsActivity.this, "Pass id not found", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(DigitalPassDetailsActivity.this, "Return url not found", Toast.LENGTH_SHORT).show();
                }

            }
        }

        // An insert failure reported through this callback shows no message, and the button stays
        // on Pay Now.
        @Override
        public void onInsertPassDetailsFail() {
        }

        @Override
        public void ServerError(String error) {
            Toast.makeText(DigitalPassDetailsActivity.this, "Error occured while processing your request", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Parses the gateway values for wallet payment. When ErrorCode is 200 it fills
     * wolletParametersInfo, and it opens WolletWebViewActivity only if both an order id and an RSA
     * key are present.
     */
    GetRSAApi.RSAListioner rsaListioner = new GetRSAApi.RSAListioner() {
        @Override
        public void onSuccess(String response) {

            try {
                System.out.println("OrderIdResponse : " + response);

                JSONObject jsonObject = new JSONObject(response);
                // Only a 200 code copies values. Any other code, or a parse error, leaves the
                // fields as earlier responses set them.
                if (jsonObject.getInt("ErrorCode") == 200) {
                    wolletParametersInfo = new WolletParametersInfo();


                    ACCESS_CODE = jsonObject.getString("AccessCode");
                    wolletParametersInfo.setAccessCode(ACCESS_CODE);


                    MERCHANT_ID = jsonObject.getString("MerchantId");
                    wolletParametersInfo.setMerchantId(MERCHANT_ID);

                    ORDER_ID = jsonObject.getString("OrderId");
                    wolletParametersInfo.setOrderId(ORDER_ID);

                    CURRENCY = jsonObject.getString("Currency");
                    wolletParametersInfo.setCurrency(CURRENCY);

                    // The RSAKey value is kept in vResponse and checked before the wallet screen
                    // opens.
                    vResponse = jsonObject.getString("RSAKey");
                    wolletParametersInfo.setvResponse(vResponse);

                    REDIRECT_URL = jsonObject.getString("RedirectUrl");
                    wolletParametersInfo.setRedirectUrl(REDIRECT_URL);

                    CANCEL_URL = jsonObject.getString("CancelUrl");
                    wolletParametersInfo.setCancelUrl(CANCEL_URL);

                    // The amount comes from the stored fare rather than the RSA response.
                    wolletParametersInfo.setAmount(getFareInfo.getDecFare() + "");
                }

            } catch (Exception e) {
                // A missing key or malformed JSON is caught here, and the checks below still run
                // on the fields as they stand.
                System.out.println("EEROR==>" + e.getMessage());
            }

            System.out.println("MERCHANT_ID : " + MERCHANT_ID + " ORDER_ID : " + ORDER_ID + " CURRENCY : " + CURRENCY + " AMOUNT : " + AMOUNT + " REDIRECT_URL : " + REDIRECT_URL + " CANCEL_URL : " + CANCEL_URL);

            // Both the order id and the RSA key must be non-empty; each missing one has its own
            // message.
            if (!TextUtils.isEmpty(ORDER_ID)) {

                if (!TextUtils.isEmpty(vResponse)) {

                    Intent intent = new Intent(DigitalPassDetailsActivity.this, WolletWebViewActivity.class);
                    // The whole parameter object is passed as one extra, so WolletWebViewActivity
                    // reads every gateway value from it.
                    intent.putExtra("walletData", wolletParametersInfo);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(DigitalPassDetailsActivity.this, "RAS not found", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(DigitalPassDetailsActivity.this, "Order id not found", Toast.LENGTH_SHORT).show();
            }
        }

        // A failed RSA request is ignored, leaving the user on this screen with Pay Now still
        // shown.
        @Override
        public void onFail() {

        }
    };

    /*------------------------------ Application Instruction ---------------------------------*/

    View.OnClickListener onInstructionBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shows the instruction dialog; no pass state changes.
            InfoWindowDialog();
        }
    };

    View.OnClickListener onBackBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Hiding the Magical fare panel marks the shown fare as out of date after an input change.
     */
    private void hideFareLayoutForMagicPass() {
        fareDetailLayout.setVisibility(View.GONE);
    }

    /**
     * Magical counterpart of changeBtnFlagBhuv. Get Fare appears only when a real duration and a
     * payment button are chosen, and the placeholder hides both the button and the fare panel.
     */
    private void changeBtnFlag() {
        if (serviceType != 0) {

            if (allTypeFrequencyIdMagic != 0) {
                if (payUsingIciciRb.isChecked() || payUsingWolletRb.isChecked() || payUsingUDRb.isChecked() || payUsingRozarpayRb.isChecked()) {
                    passInfoBtn.setVisibility(View.VISIBLE);
                    passInfoBtn.setText(GET_FARE);
                }
            } else if (allTypeFrequencyIdMagic == 0) {
                passInfoBtn.setVisibility(View.GONE);
                fareDetailLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a full-width, vertically centred instruction dialog without a title. Its OK button
     * only dismisses it.
     */
    public void InfoWindowDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_apply_mopass_online);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The screen behind is dimmed by 0.7. Assigning flags replaces the window's existing flags
        // with FLAG_DIM_BEHIND alone.
        wlp.dimAmount = 0.7f;
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.getWindow().setAttributes(wlp);

        Button dialog_btnOk = dialog.findViewById(R.id.dialog_btnOk);

        dialog_btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the display date as day, month and year joined by hyphens, with the day and month
     * passed through AppUtill.convertTwoDegit. The month must already be one-based.
     */
    private String showDate(int year, int month, int day) {
        StringBuilder date = new StringBuilder();
        date.append(AppUtill.convertTwoDegit(day)).append("-").append(AppUtill.convertTwoDegit(month)).append("-")
                .append(year);
        return date.toString();
    }

    /**
     * Same parts as showDate in month-day-year order; this is the request format the insert API
     * receives.
     */
    private String showDateMMDDYY(int year, int month, int day) {
        StringBuilder date = new StringBuilder();
        date.append(AppUtill.convertTwoDegit(month)).append("-").append(AppUtill.convertTwoDegit(day)).append("-")
                .append(year);
        return date.toString();
    }

    /*------------------------------ For Rozarpay ---------------------------------*/

    /**
     * Opens the Rozarpay checkout for the pass order.
     *
     * @param strTxnId - order id of pass purchaase
     */

    private void initializeRozarpay(String strTxnId) {

        // Initialize Rozarpay
        Checkout checkout = new Checkout();
        // Checkout is configured with a key id, full-screen mode disabled and the app icon before
        // the options are built.
        checkout.setKeyID("RAZORPAY_KEY_ID");
        checkout.setFullScreenDisable(true);
        checkout.setImage(R.mipmap.ic_launcher_app);

        // The stored email and mobile number fill the checkout form's prefill; an empty string is
        // used when either is missing.
        String strUserEmail = PreferenceUtil.getPref(DigitalPassDetailsActivity.this).getString("USER_EMAIL", "");
        String strUserMoNo = PreferenceUtil.getPref(DigitalPassDetailsActivity.this).getString("USER_MOBILE_NO", "");

        // Amount in paise
        int totalTicketFare = getFareInfo.getDecFare() * 100;

        // The amount is the stored fare times 100 (paise), so a fare of 40 gives 4000. A zero fare
        // stops here before the checkout opens.
        if (totalTicketFare == 0) {
            Toast.makeText(DigitalPassDetailsActivity.this, "Ticket fare not found", Toast.LENGTH_SHORT).show();
            return;
        }

        // Build checkout options
        try {
            JSONObject options = new JSONObject();
            // The display name joins the stored first and last names with a space.
            options.put("name", PreferenceUtil.getPref(DigitalPassDetailsActivity.this).getString("USER_FIRSTNAME", "") + " " + PreferenceUtil.getPref(DigitalPassDetailsActivity.this).getString("USER_LASTNAME", ""));
            options.put("description", "Pass Purchase");
            // The gateway order id ties this checkout to the order created by the insert call.
            options.put("order_id", strTxnId);
            options.put("image", getResources().getDrawable(R.mipmap.ic_launcher_app));
            options.put("currency", "INR");
            // Checkout takes the amount in the smallest currency unit, hence the paise value from
            // above.
            options.put("amount", totalTicketFare);

            JSONObject preFill = new JSONObject();
            preFill.put("email", strUserEmail);
            preFill.put("contact", strUserMoNo);
            // Prefill sits as a nested object under the options.
            options.put("prefill", preFill);

            // Open the checkout
            checkout.open(this, options);
        } catch (Exception e) {
            // Any error while building the options or opening the checkout is shown as a toast;
            // the user stays on this screen.
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Call-Back Method:
     * Called when the payment succeeds.
     *
     * @param s - payment id
     */
    @Override
    public void onPaymentSuccess(String s) {

        try {

            // On success the dialog's OK finishes this screen. The payment id received is not used
            // here.
            finishScreen(DigitalPassDetailsActivity.this, "Payment Successful", true);

        } catch (Exception e) {
            Log.e("---", "Exception in onPaymentSuccess", e);
        }
    }

    /**
     * Call-Back Method:
     * Called when the payment fails or is cancelled.
     *
     * @param errorCode     - error code
     * @param errorResponse - error text
     */
    @Override
    public void onPaymentError(int errorCode, String errorResponse) {
        try {

            // Every error code, including a payment failure, shows the same cancelled message. The
            // dialog's OK keeps the screen open, so Pay Now can be tapped again.
            finishScreen(DigitalPassDetailsActivity.this, "Payment Cancelled by user", false);

        } catch (Exception e) {
            Log.e("---", "Exception in onPaymentError", e);
        }
    }

    /**
     * Shows a message dialog whose OK either finishes the activity (status true) or only dismisses
     * the dialog (status false).
     */
    public void finishScreen(final Context context, String text, final boolean status) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setMessage(text);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (status) {

                    // The activity is finished only after the user confirms a successful payment.
                    finish();

                } else {

                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

}
