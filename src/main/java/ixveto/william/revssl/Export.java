/*
 * Screen that lets the user mark the current tunnel configuration with lock and hardware-ID flags
 * and save it as a .rev file. On creation it clones the shared configuration held by MainActivity.
 * On Save it writes the chosen flags straight into that shared configuration, then either opens
 * the system file creator from Android 11 on, writing in onActivityResult, or saves directly to
 * the storage folder. onDestroy puts the clone back, so flags set for the export do not stay on
 * the running configuration. The HWID box and the master lock box drive the collapsible panel and
 * the five individual lock boxes.
 */
package ixveto.william.revssl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.OutputStream;

import ixveto.william.revssl.utils.ConfiguracionRevSSL;

public class Export extends AppCompatActivity implements View.OnClickListener {
    /**
     * Each view below is found in onCreate; only chkHWID, chkLock and btnSave send their clicks to
     * onClick.
     */
    CheckBox chkHWID;
    CheckBox chkBlockHWID;
    CheckBox chkSession;
    EditText edtHWID;
    CheckBox chkLock;
    EditText edtFileName;
    Button btnSave;
    CheckBox chkLockServer;
    CheckBox chkLockSNI;
    CheckBox chkLockTarget;
    CheckBox chkLockPassword;
    CheckBox chkLockProxy;
    /**
     * Clone of the shared configuration taken in onCreate and put back in onDestroy; it stays null
     * if the clone throws.
     */
    private ConfiguracionRevSSL confRevSSL;

    /**
     * Request code matched in onActivityResult to recognise the result of the file-create picker.
     */
    private int WRITE_RET_FILE = 13;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Export Your Config");
        setSupportActionBar(toolbar);


        chkHWID = findViewById(R.id.chkHWID);
        chkHWID.setOnClickListener(this);

        chkBlockHWID = findViewById(R.id.chkblock);
        chkSession   = findViewById(R.id.chksession);
        edtHWID      = findViewById(R.id.edtHWID);

        chkLock = findViewById(R.id.chkLock);
        chkLock.setOnClickListener(this);

        edtFileName = findViewById(R.id.edtfilename);
        btnSave      = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        chkLockServer   = findViewById(R.id.chkLockServer);
        chkLockSNI      = findViewById(R.id.chkLockSNI);
        chkLockTarget   = findViewById(R.id.chkLockTarget);
        chkLockPassword = findViewById(R.id.chkLockPassword);
        chkLockProxy    = findViewById(R.id.chkLockProxy);


        try
        {
            // A clone rather than a reference, since onClick later changes the shared object in
            // place and only this copy keeps the values from before.
            confRevSSL = (ConfiguracionRevSSL) MainActivity.confRevSSL.serConfRevSSL.clone();
        }
        catch (Exception ex)
        {
            Log.e("CLASS", ex.getMessage());
        }

        // On Android 10 and below the file is written straight to storage, which needs the write
        // permission; later versions use the document picker instead.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)
            SoliciarPermiso();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode,resultCode ,resultData);

        // Other request codes and cancelled pickers fall through with nothing written.
        if (requestCode == WRITE_RET_FILE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                // try-with-resources closes the stream even if the write throws; the screen
                // finishes only after a successful write, otherwise the error text is shown and
                // the screen stays open.
                try (OutputStream os = getContentResolver().openOutputStream(uri))
                {
                    // The serialized text includes the lock flags already set on the shared
                    // configuration by onClick, because onDestroy has not yet restored the clone.
                    os.write(MainActivity.confRevSSL.getSerialized().getBytes());
                    os.flush();
                    os.close();
                    Toast.makeText(Export.this, "Config saved", Toast.LENGTH_LONG).show();
                    finish();
                }
                catch (Exception ex)
                {
                    Toast.makeText(Export.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }


            }

        }
    }

    private void SoliciarPermiso()
    {
        // Checks the permission by package name and asks only when it is not already granted.
        int result = this.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", this.getPackageName());
        if (result != PackageManager.PERMISSION_GRANTED)
        {
            // Runtime permission requests exist only from Android 6 on; below that the permission
            // is granted at install, so nothing is asked.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                // The answer to this request is not handled in this screen; it carries on either
                // way.
                requestPermissions(permissions, 25);
            }
        }

    }

    /**
     * Animates v's height between zero and its natural height: expand true grows it, false shrinks
     * it.
     */
    public static void HideorShow(final View v, final boolean expand) {
        // Measures v at its parent's exact width with unlimited height to find the full height it
        // needs, so the parent must already be laid out.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Made visible first even when collapsing, so the shrink can be seen; after collapsing,
        // the view stays visible at height 0.
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (expand) {
                    // On the last frame the height returns to wrap content so later content
                    // changes can still resize the view; before that, a 300px target at time 0.5
                    // gives 150px.
                    v.getLayoutParams().height = interpolatedTime == 1f
                            ? RelativeLayout.LayoutParams.WRAP_CONTENT
                            : (int) (targetHeight * interpolatedTime);

                } else {
                    // Collapsing mirrors it: a 300px target at time 0.25 gives 300 - 75 = 225px,
                    // and the last frame sets exactly 0.
                    int height = interpolatedTime == 1f
                            ? 0
                            : (int) (targetHeight - (targetHeight * interpolatedTime));
                    v.getLayoutParams().height = height;

                }
                // Each frame edits the layout params in place, so a new layout pass is requested
                // to apply them.
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        // Because the duration above is the height divided by density, a 300px view at density 2
        // is 150 dp and animates for 150 ms.
        v.startAnimation(a);
    }

    @Override
    public void onClick(View view) {
        // Each branch checks its own view id, so one click is handled by at most one of them.
        if(view.getId() == R.id.chkHWID)
        {
            LinearLayout oculto = findViewById(R.id.oculto);
            CheckBox check = (CheckBox) view;
            HideorShow(oculto, check.isChecked());
        }

        if(view.getId() == R.id.btnSave)
        {
            // Save is refused on an empty name, and when HWID blocking is on with no HWID; in both
            // cases nothing has been changed yet.
            if(edtFileName.getText().toString().isEmpty())
            {
                ShowError("Please set filename");
                return;
            }

            if(chkHWID.isChecked() && chkBlockHWID.isChecked())
            {
                if(edtHWID.getText().toString().isEmpty())
                {
                    ShowError("If block by HWID, please set HWID");
                    return;
                }
            }
            // Written before either save path, since both read the shared configuration rather
            // than the local clone.
            MainActivity.confRevSSL.serConfRevSSL.BlockByHWID = chkBlockHWID.isChecked();
            MainActivity.confRevSSL.serConfRevSSL.startWithHWID = chkSession.isChecked();
            MainActivity.confRevSSL.serConfRevSSL.HWID = edtHWID.getText().toString();
            MainActivity.confRevSSL.serConfRevSSL.LockServer = chkLockServer.isChecked();
            MainActivity.confRevSSL.serConfRevSSL.LockALL = chkLock.isChecked();
            MainActivity.confRevSSL.serConfRevSSL.LockSNI = chkLockSNI.isChecked();
            MainActivity.confRevSSL.serConfRevSSL.LockTargetServer = chkLockTarget.isChecked();
            MainActivity.confRevSSL.serConfRevSSL.LockPassword = chkLockPassword.isChecked();
            MainActivity.confRevSSL.serConfRevSSL.LockProxy = chkLockProxy.isChecked();

            // The extension is appended here, so a name typed as cfg is saved as cfg.rev.
            String fileToSave = edtFileName.getText().toString() + ".rev";

            // From Android 11 on, the name is given to the system file creator and the write
            // happens in onActivityResult; older versions write at once to the storage folder.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_TITLE, fileToSave);

                startActivityForResult(intent, WRITE_RET_FILE);
            }
            else {
                MainActivity.confRevSSL.SaveTofile(fileToSave);

                // The path shown is built from the folder and the typed name, matching the name
                // passed to SaveTofile.
                ShowError("Config saved " + MainActivity.confRevSSL.SDcard + "/" + edtFileName.getText().toString() + ".rev");
                finish();
            }


        }

        // The master lock checks all five individual locks and disables them, so none can be
        // unchecked while it is on; unchecking it clears and re-enables all five.
        if(view.getId() == R.id.chkLock)
        {
            CheckBox checkBox = (CheckBox) view;
            boolean checked = checkBox.isChecked();

            chkLockSNI.setChecked(checked);
            chkLockSNI.setEnabled(!checked);

            chkLockTarget.setChecked(checked);
            chkLockTarget.setEnabled(!checked);

            chkLockPassword.setChecked(checked);
            chkLockPassword.setEnabled(!checked);

            chkLockProxy.setChecked(checked);
            chkLockProxy.setEnabled(!checked);

            chkLockServer.setChecked(checked);
            chkLockServer.setEnabled(!checked);
        }
    }


    private void ShowError(String mensaje)
    {
        Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {

        try {
            // Restores the clone taken in onCreate so the flags set on Save do not stay on the
            // live configuration; a fresh clone is stored so this screen's copy is not shared.
            MainActivity.confRevSSL.serConfRevSSL = (ConfiguracionRevSSL) confRevSSL.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
