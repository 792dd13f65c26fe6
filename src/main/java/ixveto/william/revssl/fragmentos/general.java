/*
 * Runs the main control page. Here the user picks the tunnel mode, the TLS version and an optional
 * proxy, starts or stops the matching service, and sees a timestamped log. Settings are read from
 * MainActivity.confRevSSL.serConfRevSSL and saved back in onPause. Before a start, the page calls
 * the other pages' onPause through their static fragment fields, so their values reach the
 * configuration first. Service state arrives as Mensaje events over EventBus, which is registered
 * in onStart. These events switch this page and the other pages' fields between the connected and
 * disconnected views.
 */
package ixveto.william.revssl.fragmentos;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import ixveto.william.revssl.MainActivity;
import ixveto.william.revssl.Mensaje;
import ixveto.william.revssl.R;
import ixveto.william.revssl.misc.AdProgressDialog;
import ixveto.william.revssl.misc.CheckConn;
import ixveto.william.revssl.misc.adsmanager;
import ixveto.william.revssl.misc.fragCallback;
import ixveto.william.revssl.misc.utils;
import ixveto.william.revssl.servicios.DirectVPN;
import ixveto.william.revssl.servicios.noDirect;
import ixveto.william.revssl.utils.ConfiguracionRevSSL;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import garlelio.Garlelio;

public class general extends Fragment implements View.OnClickListener {

    /**
     * Set to true once onCreateView has built and loaded the page.
     */
    public static boolean Loaded;
    ListView log;
    Spinner Tipo;
    Spinner SSLVersion;
    Button botonIniciar;
    ArrayAdapter<String> adapter;
    /**
     * Backing list of the log adapter; mostrarLog adds to it and clears it through the adapter.
     */
    ArrayList<String> listItems = new ArrayList<>();
    CheckBox chkProxy;
    EditText edtProxy;
    /**
     * When this is set, the next onStop keeps the EventBus registration and then clears the flag,
     * so only one unregister is skipped.
     */
    public    static boolean AvoidUnregister=false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        SetViews(view);
        loadConfig();
        Loaded = true;
        new adsmanager(getActivity(), view, getActivity()).CargarAdview();

        return view;
    }


    private void SetViews(View view) {

        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView version = view.findViewById(R.id.version);
        version.setText("RevSSL Version " + pInfo.versionName);

        SSLVersion=view.findViewById(R.id.spinnerVersion);
        botonIniciar = view.findViewById(R.id.button);
        botonIniciar.setOnClickListener(this);

        logTxt=view.findViewById(R.id.debug);

        // Log

        adapter=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, listItems)
        {
            // Each log row reuses the default simple_list_item_1 view and is drawn grey at text
            // size 15.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView item = (TextView)super.getView(position, convertView, parent);

                item.setTextColor(Color.GRAY);
                item.setTextSize(15);
                return item;
            }

            @Override
            public void add(String object) {
                super.add(object);
            }
        };

        log=view.findViewById(R.id.log);
        log.setAdapter(adapter);


        //Spinner
        Tipo = view.findViewById(R.id.spinner);
        // Mode spinner positions follow R.array.tipos. onClick treats position 0 as basic, 1 as
        // multi and 2 as direct VPN.
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(getContext(), R.array.tipos, android.R.layout.simple_spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Tipo.setAdapter(spinnerArrayAdapter);

        // The chosen TLS position is stored as TypeVersionSSL and passed to Garlelio.setv.
        ArrayAdapter<CharSequence> spinnerArrayAdapterSSL = ArrayAdapter.createFromResource(getContext(), R.array.tlsVersions, android.R.layout.simple_spinner_item);
        spinnerArrayAdapterSSL.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SSLVersion.setAdapter(spinnerArrayAdapterSSL);
        chkProxy=view.findViewById(R.id.chkproxy);
        edtProxy=view.findViewById(R.id.edtProxy);

    }
    private void loadConfig(){
        // Stored indexes are used directly as spinner positions, so they must stay within the size
        // of each array.
        Tipo.setSelection(MainActivity.confRevSSL.serConfRevSSL.ModeRevSSL);
        SSLVersion.setSelection(MainActivity.confRevSSL.serConfRevSSL.TypeVersionSSL);
        chkProxy.setChecked(MainActivity.confRevSSL.serConfRevSSL.EnableProxy);
        // When either lock is set, the stored proxy is never shown, and onPause likewise leaves
        // ProxyServer untouched.
        if(!MainActivity.confRevSSL.serConfRevSSL.LockProxy && !MainActivity.confRevSSL.serConfRevSSL.LockALL) {
            edtProxy.setText(MainActivity.confRevSSL.serConfRevSSL.ProxyServer);
            Log.e("GENERAL","LOADED");
        }else {
            edtProxy.setText("LOCKED");
            edtProxy.setEnabled(false);
        }
    }

    /**
     * Walks only the direct children of the three page layouts. It needs their static views, which
     * exist only after each page's onCreateView. On connect, every EditText is masked and
     * disabled. On disconnect, fields are unmasked and re-enabled unless the configuration locks
     * them. The mode spinner is disabled while connected, so STOP ends the service that was started.
     */
    private void setestado(status newstatus) {
        LinearLayout[] paginas={basic.viewBasic,rmulti.viewRmulti,rdirect.viewRdirect};
        for (LinearLayout local : paginas) {

            for (int i = 0; i < local.getChildCount(); i++) {
                View child = local.getChildAt(i);

                if (child instanceof EditText) {
                    EditText campo = ((EditText) child);
                    if (newstatus == status.CONECTAR) {
                        campo.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                                | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        campo.setEnabled(false);
                    }else {
                        ConfiguracionRevSSL tmp=MainActivity.confRevSSL.serConfRevSSL;

                        // Fields locked by the configuration stay disabled
                        if((tmp.LockALL  &&( child.getId()==R.id.blisten ||child.getId()==R.id.mlisten||child.getId()==R.id.dlisten))
                                || ( tmp.LockSNI&&(child.getId()==R.id.bsni ||child.getId()==R.id.msni||child.getId()==R.id.dsni))
                                || ( tmp.LockServer&&(child.getId()==R.id.bserver ||child.getId()==R.id.mserver||child.getId()==R.id.dserver))
                                || ( tmp.LockTargetServer&&(child.getId()==R.id.mtarget))
                                || ( tmp.LockPassword&&(child.getId()==R.id.mpassword ||child.getId()==R.id.dpassword))
                        )
                        {
                        }else {
                            // Re-enabling a field also resets its input type to plain text, which
                            // removes the masking applied on connect.
                            campo.setEnabled(true);
                            campo.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
                        }

                    }
                }
            }

        }
        Tipo.setEnabled(newstatus != status.CONECTAR);
        // The label is only a visible cue. onClick decides between start and stop from
        // MainActivity.conectado, not from this text.
        if (newstatus == status.CONECTAR) botonIniciar.setText("STOP");
        else botonIniciar.setText("START");
    }

    private void mostrarLog(String mensaje,boolean clear) {
        // When clear is set, the message is ignored and the whole log is emptied.
        if(clear) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }else {
            // A message such as "ok" becomes "[dd/MM/yyyy-HH:mm:ss] ok", with the current local
            // day and time filled in.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy-HH:mm:ss");
            String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
            mensaje = String.format("[%s] %s", currentDateandTime, mensaje);
            adapter.add(mensaje);
            adapter.notifyDataSetChanged();
        }

    }

    private void miMensaje(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * The TLS choice is stored and passed to Garlelio before either branch, so it applies to
     * stopping as well.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button) {
            // Read before branching because the stop path also needs it inside the dialog
            // callback.
            final int id = Tipo.getSelectedItemPosition();
            MainActivity.confRevSSL.serConfRevSSL.TypeVersionSSL=SSLVersion.getSelectedItemPosition();
            Garlelio.setv(MainActivity.confRevSSL.serConfRevSSL.TypeVersionSSL);
            if (!MainActivity.conectado) {
                // onPause is called directly so this page's choices are saved before validation
                // and start.
                onPause();
                // If the proxy box is checked but the address is empty, the click ends here and
                // neither a service nor a dialog is started.
                if(chkProxy.isChecked()) {
                    if(edtProxy.getText().toString().isEmpty()) {
                        miMensaje("Set proxy server");
                        return;
                    }
                }
                switch (id) {
                    case 0:
                        // Saves the basic page first so that isValidBasic checks what is on
                        // screen. This requires that page to have created its view already.
                        basic.sfragBasic.onPause();
                        if(!utils.isValidBasic(MainActivity.confRevSSL)){
                            miMensaje("Please check basic config");
                            return;
                        }
                        // Basic and multi both start the same noDirect service and are told apart
                        // by the TYPE extra.
                        final Intent IntNoDirect = new Intent(getActivity(), noDirect.class);
                        IntNoDirect.putExtra("TYPE", "BASIC");
                        // The service start is handed to AdProgressDialog as a callback instead of
                        // being done here.
                        new AdProgressDialog(getContext(), new fragCallback()
                        {
                            @Override
                            public void callback() {
                                getActivity().startService(IntNoDirect);
                                miMensaje(getActivity().getString(R.string.basic));
                            }
                        }).execute();

                        break;
                    case 1:
                        // Multi mode saves its page but, unlike basic, runs no validation before
                        // starting.
                        rmulti.sfragMulti.onPause();
                        final Intent IntNoDirect2 = new Intent(getActivity(), noDirect.class);
                        IntNoDirect2.putExtra("TYPE", "MULTI");

                        new AdProgressDialog(getContext(), new fragCallback()
                        {
                            @Override
                            public void callback() {
                                getActivity().startService(IntNoDirect2);
                                miMensaje(getActivity().getString(R.string.multi));
                            }
                        }).execute();

                        break;
                    case 2:

                        // VpnService.prepare returns an Intent only when the user still has to
                        // grant VPN consent. A null result means consent already exists, so the
                        // result handler is called directly with RESULT_OK and request 303.
                        final Intent threadIntent= VpnService.prepare(getActivity());

                        if (threadIntent != null)
                            startActivityForResult(threadIntent, 303);
                        else
                            onActivityResult(303, Activity.RESULT_OK, null);

                        break;
                    // Positions above 2 start nothing.
                    default:
                        break;
                }
            } else {
                // The stop path picks by the spinner position, which cannot change while connected.
                // Position 2 stops DirectVPN, and any other position stops the noDirect service.
                new AdProgressDialog(getContext(), new fragCallback()
                {
                    @Override
                    public void callback() {
                        if(id!=2) {
                            getActivity().stopService(new Intent(getActivity(), noDirect.class));
                            // conectado is cleared at once, but the connected view only reverts
                            // when a Code 1 event arrives.
                            MainActivity.conectado = false;
                            miMensaje(getActivity().getString(R.string.stoped));
                        }else {
                            DirectVPN.StopVPN();
                            MainActivity.conectado = false;
                            miMensaje(getActivity().getString(R.string.stoped));
                        }
                    }
                }).execute();
            }
        }
    }


    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Request 303 is the VPN consent from onClick. Any other result, including a refusal, does
        // nothing here.
        if (request == 303 && result == Activity.RESULT_OK) {
            // Saves the direct page and this page first, so the configuration holds the on-screen
            // values when CheckConn runs.
            rdirect.sFragDirect.onPause();
            onPause();
            new CheckConn(getActivity()).execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While MainActivity.Reseting is set, nothing is copied or saved.
        if(MainActivity.Reseting)return;
        MainActivity.confRevSSL.serConfRevSSL.TypeVersionSSL=SSLVersion.getSelectedItemPosition();
        MainActivity.confRevSSL.serConfRevSSL.EnableProxy=chkProxy.isChecked();
        MainActivity.confRevSSL.serConfRevSSL.ModeRevSSL = Tipo.getSelectedItemPosition();
        Log.e("SAVE","ok");
        // The settings are saved on both branches; the locks only decide whether the proxy text is
        // copied in.
        if( !MainActivity.confRevSSL.serConfRevSSL.LockProxy && !MainActivity.confRevSSL.serConfRevSSL.LockALL) {
            MainActivity.confRevSSL.serConfRevSSL.ProxyServer = edtProxy.getText().toString();
            MainActivity.confRevSSL.SaveSettings();
        }else MainActivity.confRevSSL.SaveSettings();

    }
    /**
     * Field for Code 777 debug lines; each such event appends one line after a CRLF.
     */
    private EditText logTxt;



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Mensaje event) {
        // Codes: 0 means connected, 1 means disconnected with an optional log line, 2 clears the
        // log, and 777 appends to the debug field. Other codes are ignored.
        if (event.Code == 0) {
            setestado(status.CONECTAR);
        } else if (event.Code == 1) {
            setestado(status.DESCONECTAR);
            // An empty message switches the state without adding a log line.
            if(!event.Mensaje.equals(""))
                mostrarLog(event.Mensaje,false);
        } else if(event.Code==2){
            mostrarLog(event.Mensaje,true);
        }


        if(event.Code==777)
        {
            String str= logTxt.getText().toString();
            logTxt.setText(str+"\r\n"+event.Mensaje);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check prevents a second register after a skipped unregister, which
        // EventBus would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(!AvoidUnregister) EventBus.getDefault().unregister(this);
        AvoidUnregister=false;
    }
}
