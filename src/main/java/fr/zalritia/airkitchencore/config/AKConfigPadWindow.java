/*
 * A configuration screen that turns the pad master service on or off, edits the device label and
 * listening port, shows counts of active, kitchen and available devices, and lists registered
 * tablets with a delete action. getView inflates the layout and runs its init steps in order,
 * since later steps use views and fields set by earlier ones, then registers a service listener
 * and starts a timer that refreshes the tablet list every three seconds. Service and network
 * callbacks can arrive off the UI thread, so most screen updates are posted through runOnUiThread.
 * onDestroy removes the listener and stops the timer. Subclasses fill the three protected labels
 * in initLabels, and two header buttons start a PadConnectProcess for a server or kitchen device.
 */
package fr.zalritia.airkitchencore.config;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.airkitchencore.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.WindowManagerButton;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.clientServeurProcess.PadConnectProcess;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.graphics.componants.ToggleButonRC;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.GetResponse;
import fr.zalritia.core.clientServeur.ClientServeurUtils;
import fr.zalritia.core.clientServeur.devices.PadInfos;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.clientServeur.services.ConnexionError;
import fr.zalritia.core.clientServeur.services.PadMasterService;
import fr.zalritia.core.display.LinearLayoutAdapter;
import fr.zalritia.core.internet.utils.NetworkUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.GetterUtil;

import java.net.BindException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AKConfigPadWindow extends ConfigurationWindow {
    /**
     * The listener is registered under this tag and removed by the same tag in onDestroy;
     * getSimpleName of this class is used, so every subclass shares the same tag.
     */
    private static final String TAG_LISTENER = AKConfigPadWindow.class.getSimpleName();
    /**
     * Set in getView; every init method looks its views up in it, so none of them may run before
     * getView.
     */
    private View layout;
    private LinearLayoutAdapter listePads;
    private ToggleButonRC toggleService;
    /**
     * Created by startMonitor and cancelled then set to null in onDestroy.
     */
    private Timer timer;
    private View containerInfos;
    /**
     * These three labels are looked up in getView before initLabels runs, so subclasses can fill
     * them there.
     */
    protected TextView txtLabelPadSeveurDispo;
    protected TextView txtLabelPadSeveurActif;
    protected TextView txtLabelPadCuisineActif;

    /**
     * Passed to the service when the toggle turns it on; onPending and onError show toasts
     * directly, while fatal and onRunning post their popups to the UI thread.
     */
    private PadMasterService.PadMasterServiceListener padMasterServiceListener = new PadMasterService.PadMasterServiceListener() {
        @Override
        public void onPending() {
            RCToast.makeText(activity, activity.getString(R.string.pad_service_starting));
        }

        @Override
        public void onError() {
            RCToast.makeText(activity, activity.getString(R.string.pad_service_echec));
        }

        @Override
        public void fatal(ConnexionError error) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The message text comes from the string resource id carried by the connection
                    // error.
                    MessagePopupNice niceFatal = new MessagePopupNice(activity.getString(error.resid), activity.getString(R.string.echec));
                    niceFatal.show(activity);
                }
            });
        }

        @Override
        public void onRunning() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessagePopupNice nice = new MessagePopupNice(activity.getString(R.string.pad_service_connected), activity.getString(R.string.rc_edi_success));
                    nice.show(activity);
                }
            });
        }
    };

    public AKConfigPadWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, R.string.header_config_pad, windowManager);
        // Each button gets its own click handler bound to one device type, server pad or kitchen.
        addButton(new WindowManagerButton(activity.getString(R.string.add_pad_serveur), new startPadConnect(TabletDevice.DeviceType.pad)));
        addButton(new WindowManagerButton(activity.getString(R.string.add_pad_cuisine), new startPadConnect(TabletDevice.DeviceType.cuisine)));
    }

    @Override
    public View getView() {
        // Inflated without a parent; the window manager places the returned view.
        layout = inflater.inflate(R.layout.fragment_config_pad, null);
        ((TextView) layout.findViewById(R.id.config_pad_txt_ip)).setText(NetworkUtils.getIpAdress());
        txtLabelPadSeveurDispo = (TextView) layout.findViewById(R.id.label_pad_dispo);
        txtLabelPadSeveurActif = (TextView) layout.findViewById(R.id.label_pad_actif);
        txtLabelPadCuisineActif = (TextView) layout.findViewById(R.id.label_cuisine_dispo);
        // initActivateService must come first because it sets containerInfos and toggleService,
        // which the service callbacks and the toggle listener use.
        initActivateService();
        initWifiName();
        initPort();
        initModulesDatas();
        initPads();
        initLabels();
        // The timer fires immediately on a background thread and calls updatePads, which needs
        // listePads, so initPads has to run before this.
        startMonitor();
        startService();
        return layout;
    }

    protected abstract void initLabels();

    private void startService() {
        // The callbacks keep the toggle and the info panel in step with the service and call
        // initPort again, because whether the port can be edited depends on the service state; any
        // exception is printed and ignored.
        PadMasterService.addPadServiceListener(new PadMasterService.PadServiceListener() {
            @Override
            public String getTag() {
                return TAG_LISTENER;
            }

            @Override
            public void onStart() {
                try {
                    // The toggle is only flipped when it disagrees with the service, so an already
                    // correct toggle is left untouched.
                    if(toggleService != null && !toggleService.isToggle()) {
                        toggleService.setToggle(true);
                    }
                    AnimationUtils.expand(containerInfos);
                    initPort();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStop() {
                try {
                    if (toggleService.isToggle()) {
                        toggleService.setToggle(false);
                    }
                    AnimationUtils.collapse(containerInfos);
                    initPort();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onWifiChanged(String wifiName, List<TabletDevice> havingAccess) {
                try {
                    initWifiName();
                    // The list is only refreshed when at least one device still has access after
                    // the wifi change.
                    if (!havingAccess.isEmpty()) {
                        updatePads();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void initActivateService() {
        // The initial state comes from the service; while it is off the add-device buttons stay
        // hidden, so no device can be added to a stopped service.
        boolean isActive = PadMasterService.isActif();
        containerInfos = layout.findViewById(R.id.config_pad_container_infos_service);
        containerInfos.setVisibility(isActive ? View.VISIBLE : View.GONE);
        toggleService = (ToggleButonRC) layout.findViewById(R.id.config_pad_toggle_activate);
        if (!isActive) {
            getWindowManager().hideButtons();
        }
        toggleService.setToggle(isActive);
        toggleService.setOnToggleListener(new ToggleButtonAnimation.OnButtonToggledListener() {
            @Override
            public void OnButtonToggled(ToggleButtonAnimation view, boolean on) {
                // Turning on starts the service with padMasterServiceListener, expands the info
                // panel and shows the add buttons; turning off stops it and reverses both.
                if (on) {
                    PadMasterService.getInstance().start(activity, padMasterServiceListener);
                    AnimationUtils.expand(containerInfos);
                    getWindowManager().showButtons();
                } else {
                    PadMasterService.getInstance().stop();
                    AnimationUtils.collapse(containerInfos);
                    getWindowManager().hideButtons();
                }
            }
        });
    }

    private void initWifiName() {
        final EditText txLib = (EditText) layout.findViewById(R.id.config_pad_lib);
        txLib.setText(TabletDeviceHolder.getInstance().getLib());
        // Every keystroke saves the whole current text as the device label in the holder; nothing
        // is batched.
        txLib.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TabletDeviceHolder.getInstance().setDeviceLib(txLib.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        String wifiName = ClientServeurUtils.getWifiName(activity);
        ((TextView) layout.findViewById(R.id.config_pad_wifi)).setText(wifiName);
    }

    private void initPort() {
        // The current port is kept as a final local so the callbacks below can restore it when the
        // new value is rejected.
        final int port = TabletDeviceHolder.getInstance().getDevice().getPort();
        final TextView txtPort = (TextView) layout.findViewById(R.id.config_pad_port);
        txtPort.setText(String.valueOf(port));
        // The port can only be edited while no pad is registered; otherwise the field is greyed,
        // its listener removed and the field disabled.
        if (PadMasterService.getInstance().getPads().isEmpty()) {
            txtPort.setTextColor(Color.BLACK);
            txtPort.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Enter action is handled; focus is cleared and the keyboard hidden
                    // before the value is checked.
                    if (KeyboardUtils.pressedEnter(actionId, event)) {
                        txtPort.clearFocus();
                        KeyboardUtils.hideKeyboard(activity, txtPort);
                        try {
                            // Text that is not a number, such as an empty field or "80a", throws
                            // here; the catch below puts the previous port back and redraws the
                            // field.
                            final int newPort = Integer.parseInt(txtPort.getText().toString());
                            // Entering the same port as before does nothing.
                            if (port != newPort) {
                                // The port is probed on a background thread, so both outcomes post
                                // their work to the UI thread.
                                isRemotePortInUse(newPort, new PortSuccessListener() {
                                    @Override
                                    public void onSuccess() {
                                        activity.runOnUiThread(() -> {
                                            // On success the new port is saved, the service is
                                            // stopped and started again, and the field is redrawn
                                            // with the saved value.
                                            TabletDeviceHolder.getInstance().setPort(newPort);
                                            PadMasterService.getInstance().stop();
                                            PadMasterService.getInstance().start(activity);
                                            initPort();
                                        });
                                    }

                                    @Override
                                    public void onError(String reason) {
                                        activity.runOnUiThread(() -> {
                                            MessagePopupNice.show(activity, reason, activity.getString(R.string.error_use_port, String.valueOf(newPort)));
                                            // On failure the popup shows the reason and the old
                                            // port is saved back so the field and the holder agree
                                            // again.
                                            TabletDeviceHolder.getInstance().setPort(port);
                                            initPort();
                                        });
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            TabletDeviceHolder.getInstance().setPort(port);
                            initPort();
                        }
                    }
                    // Returning false leaves the default editor action handling in place.
                    return false;
                }
            });
        } else {
            txtPort.setTextColor(getActivity().getResources().getColor(R.color.gris_clair_fonce));
            txtPort.setOnEditorActionListener(null);
            txtPort.setEnabled(false);
        }
    }

    /**
     * Receives the result of isRemotePortInUse; both methods are called on the probe thread, not
     * the UI thread.
     */
    private interface PortSuccessListener {
        void onSuccess();

        void onError(String reason);
    }

    private void initModulesDatas() {
        TextView txtModActif = (TextView) layout.findViewById(R.id.config_nb_pads_actif);
        TextView txtModCuisine = (TextView) layout.findViewById(R.id.config_nb_cuisine);
        // Counts of registered devices per type, read from the service at the time of the call.
        txtModActif.setText("" + PadMasterService.getInstance().getNbPadsForId(TabletDevice.DeviceType.pad));
        txtModCuisine.setText("" + PadMasterService.getInstance().getNbPadsForId(TabletDevice.DeviceType.cuisine));
        // The available count is fetched separately through an asynchronous refresh.
        initPadsAvailable();
    }

    private void initPadsAvailable() {
        // On response the available-devices counter shows the size of the returned list; on
        // failure the reason is shown as a toast.
        PadMasterService.getInstance().refreshPadAvailable(new GetResponse<List<PadInfos>>() {
            @Override
            public void onResponse(List<PadInfos> padInfos) {
                TextView txtDispo = (TextView) layout.findViewById(R.id.config_nb_pads_dispo);
                txtDispo.setText(GetterUtil.getString(padInfos.size()));
            }

            @Override
            public void onFailed(String reason) {
                RCToast.makeText(activity, reason);
            }
        });
    }

    private void initPads() {
        // The service's collection is copied into a new list, so the adapter's own list can be
        // edited on delete.
        List<TabletDevice> toDisplay = new ArrayList<>(PadMasterService.getInstance().getPads());
        listePads = new LinearLayoutAdapter((LinearLayout) layout.findViewById(R.id.config_pads_container_pads), toDisplay) {
            @Override
            public View createView(Object toModeligh, int localPosition) {
                // Each row is inflated from the item layout with no parent.
                return activity.getLayoutInflater().inflate(R.layout.activity_pads_pad, null, false);
            }

            @Override
            public void populateView(Object uneligne, View v, int pos) {
                final TabletDevice tabletDevice = (TabletDevice) uneligne;
                ((TextView) v.findViewById(R.id.item_pad_txt_lib)).setText(tabletDevice.getDeviceName());
                ((TextView) v.findViewById(R.id.item_pad_txt_type)).setText(tabletDevice.getDeviceType().getLibelle());
                ((TextView) v.findViewById(R.id.item_pad_txt_ip)).setText(tabletDevice.getIp());
                ((TextView) v.findViewById(R.id.item_pad_txt_ping)).setText("Ping " + (tabletDevice.isConnected() ? tabletDevice.getLastDelay() : ""));
                ImageViewColored imgWifi = (ImageViewColored) v.findViewById(R.id.item_pad_img_wifi);
                // The icon colour follows the connection level, for example LOW gives orange, HIGH
                // and GOOD green, MEDIUM yellow, CRITICS red and any other level black; a
                // disconnected device gets the no-wifi icon, red, with 20 pixels of padding.
                final int colorId;
                if (tabletDevice.isConnected()) {
                    imgWifi.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.wifi_signal));
                    imgWifi.setPadding(0, 0, 0, 0);
                    switch (tabletDevice.getConnexionLevel()) {
                        case LOW:
                            colorId = R.color.orange;
                            break;
                        case HIGH:
                            colorId = R.color.ak_green;
                            break;
                        case GOOD:
                            colorId = R.color.ak_green;
                            break;
                        case MEDIUM:
                            colorId = R.color.yellow_bright;
                            break;
                        case CRITICS:
                            colorId = R.color.red;
                            break;
                        default:
                            colorId = R.color.noir;
                    }
                } else {
                    colorId = R.color.red;
                    imgWifi.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icone_no_wifi));
                    imgWifi.setPadding(20, 20, 20, 20);
                }
                imgWifi.setColorId(colorId);
                View btnDelete = v.findViewById(R.id.item_pad_btn_delete);
                btnDelete.setVisibility(View.VISIBLE);
                // Delete asks for confirmation first and only then asks the service to unregister
                // the device.
                btnDelete.setOnClickListener(v1 -> {
                    YesNoPopupNice.open(activity, activity.getString(R.string.delete), activity.getString(R.string.header_confirmer))
                            .setOnValidateListener(validate -> {
                                if (validate) {
                                    PadMasterService.getInstance().unregister(tabletDevice, new GetResponse<Boolean>() {
                                        @Override
                                        public void onResponse(Boolean success) {
                                            if(success) {
                                                // Only a successful unregister removes the row from
                                                // the adapter's list, so a refused one leaves the
                                                // list as it was.
                                                items.remove(tabletDevice);
                                                notifyDataSetChanged();
                                                // initPort and initModulesDatas run again because
                                                // the field and the counters depend on how many pads
                                                // remain.
                                                initPort();
                                                initModulesDatas();
                                            }
                                        }

                                        @Override
                                        public void onFailed(String reason) {
                                            RCToast.makeText(activity, reason);
                                        }
                                    });
                                }
                            });

                });
            }
        };
    }

    private void updatePads() {
        // Called from the timer thread and from the wifi callback; the pads are copied here and
        // the adapter is only touched on the UI thread.
        Collection<TabletDevice> res = PadMasterService.getInstance().getPads();
        List<TabletDevice> toDisplay = new ArrayList<>(res);
        activity.runOnUiThread(() -> {
            listePads.setItems(toDisplay);
            listePads.notifyDataSetChanged();
        });
    }

    private void startMonitor() {
        // Any previous timer is cancelled so a second getView call does not leave two timers
        // refreshing the list.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updatePads();
            }
        }, 0, 3 * 1000);
    }

    @Override
    public void onDestroy() {
        // Removing the listener stops the service from calling back into the views of a destroyed
        // window.
        PadMasterService.removePadServiceListener(TAG_LISTENER);
        // If getView never ran the timer is null and the resulting exception is caught and
        // printed, so super.onDestroy still runs.
        try {
            timer.purge();
            timer.cancel();
            timer = null;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Checks the port on this device by binding a ServerSocket to it and closing it at once;
     * binding means the port is free. A BindException reports the port as refused, an
     * IllegalArgumentException, such as for 70000 which is outside 0 to 65535, reports it as
     * malformed, and any other exception reports a generic error with its message appended.
     */
    private void isRemotePortInUse(final int port, final PortSuccessListener listener) {
        new Thread(() -> {
            try {
                ServerSocket serverSocket = new ServerSocket(port);
                serverSocket.close();
                listener.onSuccess();
            } catch (BindException b) {
                Log_Dev.pad.i(AKConfigPadWindow.class, "isRemotePortInUse",  b.getMessage());
                b.printStackTrace();
                listener.onError(activity.getString(R.string.pad_error_port_refused));
            } catch (IllegalArgumentException il) {
                Log_Dev.pad.i(AKConfigPadWindow.class, "isRemotePortInUse", il.getMessage());
                il.printStackTrace();
                listener.onError(activity.getString(R.string.pad_error_port_malformed));
            } catch (Exception e) {
                Log_Dev.pad.i(AKConfigPadWindow.class, "isRemotePortInUse", e.getMessage());
                e.printStackTrace();
                listener.onError(activity.getString(R.string.une_erreur_sest_produite) + "\n[" + e.getMessage() + "]");
            }
        }).start();
    }

    /**
     * Shared by both add buttons; a success popup, once validated, refreshes the list, rebuilds
     * the adapter from the service's current pads and updates the counters.
     */
    private final PadConnectProcess.ConnectProcessListener connectProcessListener = new PadConnectProcess.ConnectProcessListener() {
        @Override
        public void onSuccess() {
            activity.runOnUiThread(() -> {
                MessagePopupNice nice = new MessagePopupNice(activity.getString(R.string.pad_success), activity.getString(R.string.felicitations));
                nice.setOnValidateListener(new Runnable() {
                    @Override
                    public void run() {
                        listePads.notifyDataSetChanged();
                        // initPads creates a new adapter over a fresh copy of the service's pads,
                        // so a newly connected device appears.
                        initPads();
                        initModulesDatas();
                    }
                });
                nice.show(activity);
            });
        }

        @Override
        public void onFailed(String reason) {
            activity.runOnUiThread(() -> new MessagePopupNice(reason, activity.getString(R.string.error)).show(activity));
        }
    };


    /**
     * Each click starts a new PadConnectProcess for the device type given at construction.
     */
    protected class startPadConnect implements View.OnClickListener {
        private final TabletDevice.DeviceType padId;

        public startPadConnect(TabletDevice.DeviceType profileType) {
            this.padId = profileType;
        }

        @Override
        public void onClick(View view) {
            new PadConnectProcess(activity, padId, connectProcessListener).start();
        }
    }
}
