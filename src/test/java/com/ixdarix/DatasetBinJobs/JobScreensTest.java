/*
 * Robolectric tests for the screens a driver uses on one job. Each test logs in as the seeded
 * driver so the store holds the server's jobs, then builds a screen directly from an Intent that
 * carries a jobId. Screens started by a click are only recorded by Robolectric, so the tests take
 * the recorded Intent with getNextStartedActivity, build the next screen from it and return a
 * result with receiveResult. Outcomes are checked in the store and, after
 * BinJobManager.sendCompletedJobs, in the server's data file read by server(). Numeric dialog
 * input goes through enterInLatestDialog, which finds the first EditText in the newest dialog and
 * presses its positive button.
 */
package com.ixdarix.DatasetBinJobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdarix.Common.CompanyDetails;
import com.ixdarix.Common.Job;
import com.ixdarix.Common.PhotoManager;
import com.ixdarix.DatasetBinJobs.Activities.CompleteJobActivity;
import com.ixdarix.DatasetBinJobs.Activities.JobDetailsActivity;
import com.ixdarix.DatasetBinJobs.Activities.PhotoViewerActivity;
import com.ixdarix.DatasetBinJobs.Activities.ProblemJobActivity;
import com.ixdarix.DatasetBinJobs.Activities.SerialNoActivity;
import com.ixdarix.DatasetBinJobs.Activities.SignatureActivity;
import com.ixdarix.DatasetBinJobs.Activities.VehicleOperatorList.VehicleOperatorListActivity;
import com.ixdarix.DatasetBinJobs.Bags.QRInputDialog;
import com.ixdarix.DatasetBinJobs.Bags.Separate.BagScanListActivity;
import com.ixdarix.DatasetBinJobs.DI.Injection;
import com.ixdarix.DatasetBinJobs.Database.BinJobStoreContract;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;

public class JobScreensTest extends AppTestBase {

    /**
     * The tests read and change jobs and company details in this store directly, to set up cases
     * and to check what the screens saved.
     */
    private final BinJobStoreContract store = Injection.provideBinJobStore();

    /**
     * Names the target class in the app's own package and puts the job number under the jobId
     * extra, which every job screen here is given.
     */
    private static Intent forJob(Class<?> screen, int jobNumber) {
        return new Intent().setClassName("com.ixdarix.DatasetBinJobs", screen.getName()).putExtra("jobId", jobNumber);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the server's whole data file as text; the tests search it for JSON fragments the app
     * sent.
     */
    private String server() throws Exception {
        return new String(Files.readAllBytes(serverData.toPath()));
    }

    /**
     * Throws ClassCastException if the newest dialog is not an AlertDialog, for example a
     * DatePickerDialog left from the login.
     */
    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void jobDetailsShowTheJobAndOpenItsScreens() {
        logInAndOpenJobs("dave", "bins4dave");
        JobDetailsActivity details = Robolectric.buildActivity(JobDetailsActivity.class, forJob(JobDetailsActivity.class, 5003)).setup().get();

        assertEquals("5003", text(details, R.id.txtJobNumber));
        assertEquals("240L clinical waste", text(details, R.id.txtProductDescription));
        assertEquals("6003", text(details, R.id.txtAccount));
        assertEquals("No", text(details, R.id.txtSigReq));
        assertEquals(View.VISIBLE, details.findViewById(R.id.txtPBW).getVisibility());
        // The third address line is hidden for this job, while the second line still shows.
        assertEquals(View.GONE, details.findViewById(R.id.txtAddressLine3).getVisibility());
        assertEquals("Menai Bridge", text(details, R.id.txtAddressLine2));

        // Tapping the instructions row opens an alert whose message is the job's instructions.
        details.findViewById(R.id.layoutInstructions).performClick();
        assertEquals("** Call before arriving", ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());

        shadowOf(details).clickMenuItem(R.id.directions);
        Intent map = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map Intent's URI must end with the job's coordinates as the daddr parameter,
        // latitude first.
        assertTrue(map.getDataString(), map.getDataString().endsWith("&daddr=53.2274,-4.1293"));

        shadowOf(details).clickMenuItem(R.id.complete);
        Intent complete = shadowOf(details).getNextStartedActivity();
        assertEquals(CompleteJobActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals(5003, complete.getIntExtra("jobId", 0));
        // The details screen finishes even when the completion screen returns RESULT_CANCELED.
        shadowOf(details).receiveResult(complete, Activity.RESULT_CANCELED, null);
        assertTrue(details.isFinishing());

        // Job number 1 is not in the store, so the screen shows a toast and finishes at once.
        JobDetailsActivity missing = Robolectric.buildActivity(JobDetailsActivity.class, forJob(JobDetailsActivity.class, 1)).setup().get();
        assertTrue(missing.isFinishing());
        assertEquals("The job doesn't exist anymore", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void completedJobIsSentWithItsSignatureSerialPhotoAndWeights() throws Exception {
        logInAndOpenJobs("dave", "bins4dave");
        // Weights arrive as a double array extra, and the screen prints them in Arrays.toString
        // form, in the order given.
        Intent start = forJob(CompleteJobActivity.class, 5001).putExtra("weightArray", new double[]{12.5, 7.0});
        CompleteJobActivity complete = Robolectric.buildActivity(CompleteJobActivity.class, start).setup().get();
        assertEquals("Weights: [12.5, 7.0]", text(complete, R.id.txtWeights));

        // With no signature yet, completing is refused with a toast and the screen stays open.
        complete.findViewById(R.id.btnComplete).performClick();
        assertEquals("A signature is required", ShadowToast.getTextOfLatestToast());
        assertFalse(complete.isFinishing());

        complete.findViewById(R.id.btnSignature).performClick();
        Intent signIntent = shadowOf(complete).getNextStartedActivity();
        SignatureActivity sign = Robolectric.buildActivity(SignatureActivity.class, signIntent).setup().get();
        ((EditText) sign.findViewById(R.id.txtPrintName)).setText("Mr Customer");
        sign.findViewById(R.id.chkTerms).performClick();
        shadowOf(sign).clickMenuItem(R.id.action_savesignature);
        assertTrue(sign.isFinishing());
        // No data comes back with the result, yet the test expects the printed name to reach the
        // saved job.
        shadowOf(complete).receiveResult(signIntent, Activity.RESULT_CANCELED, null);

        complete.findViewById(R.id.btnSerialNo).performClick();
        Intent serialIntent = shadowOf(complete).getNextStartedActivity();
        SerialNoActivity serial = Robolectric.buildActivity(SerialNoActivity.class, serialIntent).setup().get();
        ((EditText) serial.findViewById(R.id.editSerial)).setText("770123");
        serial.findViewById(R.id.btnSaveSerial).performClick();
        // Result code 0 is the same value as RESULT_CANCELED.
        shadowOf(complete).receiveResult(serialIntent, 0, null);

        // With the permission granted beforehand, the camera button starts the capture Intent at
        // once instead of asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        complete.findViewById(R.id.btnCamera).performClick();
        Intent camera = shadowOf(complete).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.ixdarix.DatasetBinJobs.provider", output.getAuthority());
        // The path of the content URI is resolved under the files directory, and three bytes are
        // written there as the camera would write a photo.
        File photo = new File(app.getFilesDir(), output.getPath());   // the camera app writes the photo
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(complete).receiveResult(camera, Activity.RESULT_OK, null);

        ((EditText) complete.findViewById(R.id.editTxtQty)).setText("3");
        complete.findViewById(R.id.btnComplete).performClick();
        assertTrue(complete.isFinishing());
        // A successful completion still finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(complete).getResultCode());
        BinJob saved = store.getBinJob(5001);
        // The job stays PENDING until it has been sent to the server.
        assertEquals(Job.JobCompletionStatus.PENDING, saved.CompletionStatus);
        // Sorted because the stored order of the weights is not fixed; the regular expression
        // below accepts both orders as well.
        assertEquals(List.of(7.0, 12.5), saved.Weights.stream().sorted().collect(java.util.stream.Collectors.toList()));
        assertEquals("Mr Customer", saved.PrintName);
        assertEquals(1, saved.PhotoUris.size());
        assertNotNull(saved.CompletedDate);

        // The status is checked right after the call, so sending has finished by the time it
        // returns.
        BinJobManager.sendCompletedJobs();
        assertEquals(Job.JobCompletionStatus.COMPLETED, store.getBinJob(5001).CompletionStatus);
        String sent = server();
        // The fragment is matched as exact text, so it depends on this field order and on the JSON
        // having no spaces.
        assertTrue(sent, sent.contains("\"jobNumber\":5001,\"companyId\":1,\"driverId\":7,\"actualQuantity\":3"));
        assertTrue(sent.contains("\"printName\":\"Mr Customer\""));
        assertTrue(sent, sent.contains("\"serialNo\":770123"));
        // (?s) lets .* run across line breaks; the photo is sent in Base64, and the bytes 1, 2, 3
        // encode to AQID.
        assertTrue(sent, sent.matches("(?s).*\"weights\":\\[(12.5,7.0|7.0,12.5)\\],\"photos\":\\[\"AQID\"\\].*"));
        // Sending removes the photo file from the device.
        assertFalse(photo.exists());
    }

    @Test
    public void problemNeedsATypeAndThePhotoTheCompanyAsksFor() throws Exception {
        logInAndOpenJobs("dave", "bins4dave");
        ProblemJobActivity problem = Robolectric.buildActivity(ProblemJobActivity.class, forJob(ProblemJobActivity.class, 5002)).setup().get();
        assertEquals(View.GONE, problem.findViewById(R.id.txtContact).getVisibility());
        clickActionBarItem(problem, R.id.photo);
        assertEquals(PhotoViewerActivity.class.getName(), shadowOf(problem).getNextStartedActivity().getComponent().getClassName());

        problem.findViewById(R.id.btnSubmit).performClick();
        // Submitting before a problem type is chosen shows an alert instead of saving.
        assertEquals("Please set problem type", ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());

        problem.findViewById(R.id.txtProblemType).performClick();
        ListView types = latestAlert().getListView();
        // The second entry in the type list is saved below as ProblemTypeId 2.
        shadowOf(types).performItemClick(1);
        assertEquals("Access blocked", text(problem, R.id.txtProblemType));

        // The flag is changed in the store while the screen is open, so submit reads the company
        // details when it is clicked.
        CompanyDetails details = store.getCompanyDetails();
        details.ForceAlertPhoto = true;
        store.setCompanyDetails(details);
        problem.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please take a photo", ShadowToast.getTextOfLatestToast());
        // Clearing the flag again lets the next submit go through without a photo.
        details.ForceAlertPhoto = false;
        store.setCompanyDetails(details);

        problem.findViewById(R.id.btnSubmit).performClick();
        assertTrue(problem.isFinishing());
        assertEquals(2, store.getBinJob(5002).ProblemTypeId);
        assertEquals(Job.JobCompletionStatus.PENDING, store.getBinJob(5002).CompletionStatus);

        BinJobManager.sendCompletedJobs();
        // Problem reports are sent in the problems array, with their type id.
        assertTrue(server().contains("\"problems\":[{\"jobNumber\":5002,\"companyId\":1,\"driverId\":7,\"problemTypeId\":2"));
    }

    @Test
    public void signatureSavesOnlyWithTermsAndReturnsRouteLoadSignatures() {
        // Opened for a route load with no login, so the signature is returned to the caller
        // instead of being saved on a job.
        Intent routeLoad = new Intent().setClassName("com.ixdarix.DatasetBinJobs", SignatureActivity.class.getName())
                .putExtra("ForRouteLoad", true).putExtra("SignatureID", "DriverSignature");
        SignatureActivity sign = Robolectric.buildActivity(SignatureActivity.class, routeLoad).setup().get();
        // The menu is built by hand because the save item's enabled state only changes when
        // onPrepareOptionsMenu runs, and the test calls it after each tick.
        RoboMenu menu = new RoboMenu(sign);
        sign.onCreateOptionsMenu(menu);
        MenuItem save = menu.findItem(R.id.action_savesignature);
        sign.onPrepareOptionsMenu(menu);
        assertFalse(save.isEnabled());
        sign.findViewById(R.id.chkTerms).performClick();
        sign.onPrepareOptionsMenu(menu);
        assertTrue(save.isEnabled());
        ((CheckBox) sign.findViewById(R.id.chkTerms)).performClick();
        sign.onPrepareOptionsMenu(menu);
        assertFalse(save.isEnabled());

        ((EditText) sign.findViewById(R.id.txtPrintName)).setText("Someone");
        // Clearing the signature also empties the printed name.
        shadowOf(sign).clickMenuItem(R.id.action_clearsignature);
        assertEquals("", text(sign, R.id.txtPrintName));

        shadowOf(sign).clickMenuItem(R.id.action_savesignature);
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        Intent result = shadowOf(sign).getResultIntent();
        // The SignatureID passed in comes back with the result, next to a non-empty Signature
        // extra.
        assertEquals("DriverSignature", result.getStringExtra("SignatureID"));
        assertFalse(result.getStringExtra("Signature").isEmpty());
    }

    @Test
    public void serialNumberScreenShowsTheJobsSerial() {
        logInAndOpenJobs("dave", "bins4dave");
        BinJob job = store.getBinJob(5001);
        // The serial is saved before the screen is built, so the screen shows the stored value.
        job.SerialNo = 42;
        store.updateBinJob(job);
        SerialNoActivity serial = Robolectric.buildActivity(SerialNoActivity.class, forJob(SerialNoActivity.class, 5001)).setup().get();
        assertEquals("42", text(serial, R.id.editSerial));
        ((EditText) serial.findViewById(R.id.editSerial)).setText("99999999999");
        serial.findViewById(R.id.btnSaveSerial).performClick();
        assertEquals("Invalid serial number", ShadowToast.getTextOfLatestToast());
        assertFalse(serial.isFinishing());
        ((EditText) serial.findViewById(R.id.editSerial)).setText("42");
        serial.findViewById(R.id.btnSaveSerial).performClick();
        assertTrue(serial.isFinishing());
        // A valid save finishes with result code 0, the value of RESULT_CANCELED.
        assertEquals(0, shadowOf(serial).getResultCode());
    }

    @Test
    public void bagScansAddConsecutiveSerialsAndCheckTheirInput() {
        logInAndOpenJobs("dave", "bins4dave");
        // Granted so the add button starts the scan Intent rather than asking for the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BagScanListActivity bags = Robolectric.buildActivity(BagScanListActivity.class, forJob(BagScanListActivity.class, 5001)).setup().get();
        ListView list = bags.findViewById(android.R.id.list);

        bags.findViewById(R.id.btnAdd).performClick();
        Intent scan = shadowOf(bags).getNextStartedActivity();
        // Scanning is handed to an external scanner app through this Intent action.
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(bags).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "123456789ABC"));
        // An empty quantity adds nothing, so the same scan is delivered again for the next step.
        enterInLatestDialog("");
        assertEquals("No quantity entered", ShadowToast.getTextOfLatestToast());
        shadowOf(bags).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "123456789ABC"));
        enterInLatestDialog("3");
        assertEquals(3, list.getAdapter().getCount());
        // Quantity 3 adds consecutive serials starting from the scanned one: 123456789, 123456790
        // and 123456791, so position 2 holds 123456791.
        assertEquals("123456791", list.getAdapter().getItem(2));

        shadowOf(bags).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ABCDEFGHIJ"));
        assertEquals("Invalid serial number", ShadowToast.getTextOfLatestToast());
        // Without the reset, the next assertion could pass on the identical earlier toast.
        ShadowToast.reset();
        shadowOf(bags).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1234"));
        assertEquals("Invalid serial number", ShadowToast.getTextOfLatestToast());
        shadowOf(bags).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "123456789ABC"));
        // An eleven-digit quantity is refused.
        enterInLatestDialog("99999999999");
        assertEquals("Invalid quantity entered", ShadowToast.getTextOfLatestToast());

        // A long click opens manual serial entry instead of the scanner.
        bags.findViewById(R.id.btnAdd).performLongClick();
        enterInLatestDialog("");
        assertEquals("No serial number entered", ShadowToast.getTextOfLatestToast());
        bags.findViewById(R.id.btnAdd).performLongClick();
        // Twenty digits, larger than Long.MAX_VALUE, are refused.
        enterInLatestDialog("99999999999999999999");
        assertEquals("Invalid serial number entered", ShadowToast.getTextOfLatestToast());
        bags.findViewById(R.id.btnAdd).performLongClick();
        // Manual entry asks for the serial and then the quantity; serial 500 with quantity 1 adds
        // one row, giving 4.
        enterInLatestDialog("500");
        enterInLatestDialog("1");
        assertEquals(4, list.getAdapter().getCount());

        // Building the row through the adapter lets the test press its control without the
        // ListView laying it out.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(0).performClick();     // Remove on the first row
        assertEquals(3, list.getAdapter().getCount());

        // Compared as a set because the saved order is not asserted; the removed first serial,
        // 123456789, is gone.
        bags.findViewById(R.id.btnSet).performClick();
        assertEquals(java.util.Set.of("123456790", "123456791", "500"), new java.util.HashSet<>(store.getBinJob(5001).SerialNumbers));
    }

    @Test
    public void weightDialogHandsOnItsWeights() {
        List<List<Double>> set = new java.util.ArrayList<>();
        // The dialog passes its weights to the given consumer; with the entries 12.5 and an empty
        // string, only 12.5 is passed on, as one list.
        QRInputDialog dialog = new QRInputDialog(Robolectric.buildActivity(Activity.class).setup().get(), set::add, List.of("12.5", ""));
        dialog.show();
        dialog.findViewById(R.id.btnSet).performClick();
        assertEquals(List.of(List.of(12.5)), set);
    }

    private static void enterInLatestDialog(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        // The dialogs tested here must take numbers only, so a change of input type fails this
        // check.
        assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, input.getInputType());
        input.setText(text);
        // button1 is the id Android gives a dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        // Idles the main looper once, so work the button posted has run before the caller checks.
        waitFor(() -> true);
    }

    /**
     * Searches depth first and returns the first EditText found, or null if there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void photoViewerDeletesAPhoto() throws Exception {
        logInAndOpenJobs("dave", "bins4dave");
        File first = PhotoManager.createPhotoFile(5001);
        Files.write(first.toPath(), new byte[]{1});
        // A second file in the same folder as the job's photo must also be counted by the gallery.
        File second = new File(first.getParentFile(), "photo_2.jpg");
        Files.write(second.toPath(), new byte[]{2});
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, forJob(PhotoViewerActivity.class, 5001)).setup().get();
        Gallery gallery = viewer.findViewById(R.id.gallery);
        assertEquals(2, gallery.getAdapter().getCount());

        View row = gallery.getAdapter().getView(0, null, gallery);
        // Context menu info for the first gallery item, so the delete below removes the first
        // photo.
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, 0, 0);
        // A proxy stands in for the selected context menu item: getItemId returns 0 and
        // getMenuInfo returns the info above, while every other method returns null, which throws
        // a NullPointerException if the screen calls one that returns a primitive.
        MenuItem delete = (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[]{MenuItem.class},
                (proxy, method, args) -> method.getName().equals("getItemId") ? 0 : method.getName().equals("getMenuInfo") ? info : null);
        // Item id 0 is the delete action; it removes the photo's file and the gallery entry.
        viewer.onContextItemSelected(delete);
        assertEquals("Photo deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, gallery.getAdapter().getCount());
        assertFalse(first.exists());
    }

    @Test
    public void vehicleThenOperatorMustBeChosen() {
        logInAndOpenJobs("dave", "bins4dave");
        // The vehicle and operator lists come from the company data fetched after login, so the
        // screen is built only once that data has arrived.
        waitFor(() -> store.getCompanyDetails() != null);
        VehicleOperatorListActivity choose = Robolectric.buildActivity(VehicleOperatorListActivity.class).setup().get();
        ListView vehicles = choose.findViewById(R.id.vehicle_list);
        ListView operators = choose.findViewById(R.id.operator_list);

        // Back is refused with a toast until a vehicle is chosen.
        choose.onBackPressed();
        assertEquals("Select vehicle first", ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());

        ((android.widget.Filterable) vehicles.getAdapter()).getFilter().filter("cx20");
        // Adapter filtering runs asynchronously, so the test waits until only one vehicle is left.
        waitFor(() -> vehicles.getAdapter().getCount() == 1);
        shadowOf(vehicles).performItemClick(0);
        assertEquals("CX20 DEF", store.getCurrentVehicle().VehicleReg);
        assertEquals(View.VISIBLE, operators.getVisibility());

        choose.onBackPressed();
        assertEquals("Select operator first", ShadowToast.getTextOfLatestToast());
        // Choosing an operator saves it and closes the screen.
        shadowOf(operators).performItemClick(1);
        assertEquals("Owen Roberts", store.getCurrentOperator().OperatorName);
        assertTrue(choose.isFinishing());
    }
}
