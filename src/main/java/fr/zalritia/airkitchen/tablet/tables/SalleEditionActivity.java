/*
 * Edits one dining-room plan: the user places, moves, resizes, recolours, renames and deletes plan
 * components on a SalleDrawingView grid, picks another active room from a spinner, and edits the
 * room's name, size and background image. Components come from a right-hand drawer, which is
 * either a list of component types to drag onto the plan or a list of the components already
 * placed. Per-element edits are written to storage as they happen. Session bookkeeping lists (new,
 * deleted, initially loaded, image files to drop) let the back-button popup either commit
 * everything with save() or roll back with cancelChange().
 */
package fr.zalritia.airkitchen.tablet.tables;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletDrawerActivity;
import fr.zalritia.airkitchen.tablet.IDrawerAction;
import fr.zalritia.airkitchen.tablet.tables.async.AsyncCopyBackground;
import fr.zalritia.airkitchencore.modele.AKComponentObject;
import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.airkitchencore.modele.AKSalleComponentObject;
import fr.zalritia.airkitchencore.modele.AKTableObject;
import fr.zalritia.airkitchencore.modele.ComposantCoordonnes;
import fr.zalritia.airkitchencore.modele.SalleComponentParams;
import fr.zalritia.airkitchencore.modele.TableCoordonnes;
import fr.zalritia.airkitchencore.modele.vente.AKSalleQuery;
import fr.zalritia.airkitchencore.tables.SalleDrawingView;
import fr.zalritia.commons.graphics.componants.ColorSelector;
import fr.zalritia.commons.graphics.componants.DecimalEditText;
import fr.zalritia.commons.graphics.spinners.LMBAbstractSpinnerAdapter;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.commons.utils.IntentUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class SalleEditionActivity extends AKTabletDrawerActivity implements View.OnDragListener, View.OnTouchListener, ISaver, IDrawerAction {
	/**
	 * Intent extra key for the id of the room to open, read as a long in getContentLayout; without
	 * it idSalle stays 0.
	 */
	public static final String SALLE_SELECTED = "salle_selected";
    /**
     * Intent extra key for a boolean that hides all editing buttons and makes the drawing view
     * ignore component selection.
     */
    public static final String IS_READ_ONLY = "is_read_only";
	public static final int EDIT_SALLE_REQUEST_CODE = 101;
	public static final int SALLE_EDITED = 102;
	/**
	 * Request code used to open the image picker and to recognise its result in onActivityResult.
	 */
	private static final int PICK_IMAGE = 45210;
	private LinearLayout containerComponents;
	private ScrollView scrollContainerComponents;
	/**
	 * With modifElementMode false, chooses the drawer list: true shows component types to add,
	 * false shows the components already placed in the room.
	 */
	private boolean addComponentMode = true;
	private boolean modifElementMode = false;
	private ScrollView modifElementView;
	private ConstraintLayout layoutPivoter;
	private ImageViewColored btnPivoter;
	private TypefaceTextView btnChanger;
	private ImageView tailleMinus, taillePlus;
	private TypefaceTextView btnSupprimer;
	private AKTableObject tableSelected;
	private AKSalleComponentObject salleComponentObject;
	private LinearLayout drawerLinearLayout;
	private SalleDrawingView drawingZone;
	private EditText edtComponentName;
	private LinearLayout layoutCouleur;
	private LinearLayout layoutNbCouvert;
	private LinearLayout layoutCouleurComponent;
	private DecimalEditText nbCouverts;
	/**
	 * Last colour chosen in the colour selector, as a packed ARGB int; its decimal string form is
	 * what the component stores.
	 */
	private Integer colorSelected;
	/**
	 * Plan component id taken from a list position plus one, set on a touch or click in the add
	 * list and used to load the component that is dragged or added.
	 */
	private int idComponentSelected;
	private AKComponentObject selectedComponent;
	private Spinner spinnerSalles;
	private List<AKSalle> salles;
	private AKSalle currentSalle;
	/**
	 * Components dropped onto the plan during this session; save() sends them as creations and
	 * cancelChange() deletes them and their tables.
	 */
	private final List<AKSalleComponentObject> newComponents = new ArrayList<>();
	/**
	 * Components of the room as loaded when the layout was built; cancelChange() saves each back,
	 * and room resizing copies moved positions into them.
	 */
	private List<AKSalleComponentObject> componentsToUpdate = new ArrayList<>();
	/**
	 * Components the user deleted; the drawing view is given this list so they are hidden, and
	 * save() deletes them for real before the list is reset.
	 */
	private List<AKSalleComponentObject> componentsDeleted = new ArrayList<>();
	/**
	 * Pairs of room id and image path whose files are deleted, and whose stored path is cleared,
	 * only when save() runs.
	 */
	private List<Pair<Long, String>> idsSalleUriToDelete = new ArrayList<>();
	/**
	 * All tables loaded with the layout, saved back by cancelChange().
	 */
	private List<AKTableObject> allTables = new ArrayList<>();
	private TextView textViewDescriptifDrawer;
	/**
	 * Last cover count written, so the cover-count watcher saves only when the text really differs
	 * from it.
	 */
	private String lastNBCouverts = "";
	/**
	 * Set when any placed component is edited; together with the lists above it makes
	 * confirmBackPressed ask whether to save.
	 */
	private boolean componentChanged = false;
	private boolean isReadOnly;
	/**
	 * Id of the room now shown; kept in step with the spinner so the resize dialog can reload the
	 * room from storage when the user declines.
	 */
	private long idSalle = 0;
	private List<Bitmap> listBitmaps = new ArrayList<>();
	/**
	 * Set when the room itself changes (size, image); a spinner change while it is set asks first
	 * whether to save.
	 */
	private boolean isSalleChanged = false;

	// Listeners
	private final SalleDrawingView.onTableSelectedListener tableListener = new SalleDrawingView.onTableSelectedListener() {
		// Called by the drawing view when a component is touched. The callback it passes is always
		// run first; then, unless the screen is read-only or nothing was hit, the drawer opens on
		// the edit panel for that component.
		@Override
		public void onComponentSelected(AKSalleComponentObject selectedComponent, boolean hasMoved, Runnable onDragListener) {
			onDragListener.run();
			if (selectedComponent != null && !isReadOnly) {
				if (!isDrawerOpen) {
					onDrawerOpen();
				}
				salleComponentObject = selectedComponent;

				initModifView(selectedComponent);
				setModifMode();
				btnChanger.setOnClickListener(new onClickChangeIconeComponent(salleComponentObject));
				refreshModeAffichage();

			}
		}

		@Override
		public void onRestartActivity() {
			// The drawing view asks for a full restart; recreate() rebuilds the activity, so
			// getContentLayout runs again and reloads the room from storage.
			SalleEditionActivity.this.recreate();
		}
	};

	/**
	 * Shared watcher on the name field, removed and re-added by initModifView so that filling the
	 * field for a new selection does not count as an edit.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// For a table component the text is also the table's label, so both the table and the
			// component label are saved on every keystroke.
			if (tableSelected != null) {
				tableSelected.setLib(s.toString());
				tableSelected.save();
			}
			salleComponentObject.getParameters().setLabel(s.toString());
			salleComponentObject.save();
			componentChanged = true;
			drawingZone.refreshSalle(componentsDeleted);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Builds the screen. The room is loaded by the id from the extras, its component list and all
	 * tables are kept as rollback copies, and the drawing view is added to its container. The
	 * active rooms are loaded for the spinner. The method ends in add mode so the drawer is ready
	 * to list component types.
	 */
	@Override
	protected View getContentLayout(LayoutInflater layoutInflater, ViewGroup viewGroup) {
		ConstraintLayout root = (ConstraintLayout) layoutInflater.inflate(R.layout.salle_edition_activity, viewGroup, false);
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			idSalle = extra.getLong(SALLE_SELECTED);
			isReadOnly = extra.getBoolean(IS_READ_ONLY, false);
		}
		// This lookup uses idSalle, which is 0 when no extra was passed.
		currentSalle = UIFront.getById(new LMBSimpleSelectById(AKSalle.class, idSalle));
		componentsToUpdate = currentSalle.getComponents();
		allTables = AKTableObject.getalltables();
		ViewGroup container_salle_view = root.findViewById(R.id.container_salle_view);
		drawingZone = new SalleDrawingView(SalleEditionActivity.this, container_salle_view, currentSalle, false);
		container_salle_view.addView(drawingZone);
		salles = UIFront.getListOf(new LMBSimpleSelect(AKSalle.class, "actif = 1"));
		layoutCouleurComponent = root.findViewById(R.id.salle_edit_couleur_icon);
		layoutCouleur = root.findViewById(R.id.layout_couleur);
		layoutNbCouvert = root.findViewById(R.id.layout_nb_couvert);
		textViewDescriptifDrawer = root.findViewById(R.id.salle_edit_drawer_descriptif);
		drawerLinearLayout = root.findViewById(R.id.salle_edit_right_drawer);
		isDrawerOpen = false;
		root.findViewById(R.id.salle_edit_drawer_retour).setOnClickListener(view -> onDrawerClose());

		View saveComponentToRefreshButton = root.findViewById(R.id.salle_edit_voir_placed_component);
		View saveComponentToAddButton = root.findViewById(R.id.salle_edit_ajout_new_component);
		// In read-only mode both drawer buttons are hidden, so the drawer can never be opened from
		// them.
		if (isReadOnly) {
            saveComponentToRefreshButton.setVisibility(View.GONE);
            saveComponentToAddButton.setVisibility(View.GONE);
        } else {
            saveComponentToRefreshButton.setOnClickListener(onClickAfficherPlacedComponents);
            saveComponentToAddButton.setOnClickListener(onClickAfficherNewComponents);
        }
		btnChanger = root.findViewById(R.id.btn_changer_icone);
		TypefaceTextView editSalleButton = root.findViewById(R.id.edit_salle);
		btnSupprimer = root.findViewById(R.id.btn_supprimer);

		containerComponents = root.findViewById(R.id.container_components);
		scrollContainerComponents = root.findViewById(R.id.scroll_container_components);
		spinnerSalles = root.findViewById(R.id.spinner_salles);
		modifElementView = root.findViewById(R.id.modif_element_view);
		edtComponentName = root.findViewById(R.id.edt_component_name);
		nbCouverts = root.findViewById(R.id.popup_table_couverts);
		layoutPivoter = root.findViewById(R.id.layout_rotation_component);
		btnPivoter = root.findViewById(R.id.salle_edit_rotation_icon);
		tailleMinus = root.findViewById(R.id.size_minus);
		taillePlus = root.findViewById(R.id.size_plus);
		container_salle_view.setOnDragListener(this);

		// Title top
		root.findViewById(R.id.go_back).setOnClickListener(v -> SalleEditionActivity.this.onBackPressed());

		if (isReadOnly) {
			editSalleButton.setVisibility(View.GONE);
		} else {
			editSalleButton.setOnClickListener(new OnEditSalle());
		}
		initSallesContainer();
		// When the drawing view changes a component (moved on the plan), it is saved at once and
		// the edit panel is rebuilt for it.
		drawingZone.setOnUpdateComponentListener(new SalleDrawingView.OnUpdateComponentListener() {
			@Override
			public void getComponent(AKSalleComponentObject newComponent) {
				newComponent.save();
				componentChanged = true;
				initModifView(newComponent);
			}

			@Override
			public void getZoom(AKSalle currentSalle) {
				// Copies the new zoom into the matching entry of the spinner list, found by
				// indexOf (equals), so saving every room in save() keeps the zoom.
				salles.get(salles.indexOf(currentSalle)).setZoom(currentSalle.getZoom());
			}
		});
		setAjoutCompoMode();
		refreshModeAffichage();
		initListeners();
		return root;


	}

	/**
	 * Commits the session in a fixed order: deletions first, then the room itself, then queued
	 * image files, then every remaining component, then every active room. New components are sent
	 * as creations and older ones with saveAndSend. A table tied to a component gets the
	 * component's grid cells as its coordinates before being saved and sent.
	 */
	@Override
	public void save() {
		for (AKSalleComponentObject componentObject : componentsDeleted) {
			// A deleted table component also deletes its table; the deletion event is queued only
			// under an LMB profile.
			if (componentObject != null && componentObject.getId_table() > 0) {
				AKTableObject tableObject = UIFront.getById(AKTableObject.class, componentObject.getId_table());
				if (tableObject != null) {
					tableObject.delete();
					if (ProfileHolder.getActive().isLMBProfile()) {
						MetaFront.queueSaveOperation(new LMBEvent(LMBEvent.Type.DELETE, tableObject));
					}
				}
			}
			if (componentObject != null) {
				componentObject.delete();
			}
		}

		currentSalle.save();

		for (Pair<Long, String> idsSalleUri : idsSalleUriToDelete) {
			// The file is removed from the app's pictures folder and the room's stored image path
			// is set to null.
			FileUtils.deleteFile(idsSalleUri.second, getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getName());
			AKSalleQuery.updateUri(idsSalleUri, null);
		}


		for (AKSalleComponentObject component : currentSalle.getComponents()) {
			// newElement matches by key value against the components dropped in this session.
			if (newElement(component)) {
				if (component.getId_table() > 0) {
					AKTableObject tableObject = UIFront.getById(AKTableObject.class, component.getId_table());
					tableObject.setCoordonnees(TableCoordonnes.getListOfCoord(ComposantCoordonnes.toJsonArray(component.getPosition())));
					tableObject.save();
					tableObject.send(LMBEvent.Type.CREATE);
				}
				component.save();
				component.send(LMBEvent.Type.CREATE);
			} else {
				if (component.getId_table() > 0) {
					AKTableObject tableObject = UIFront.getById(AKTableObject.class, component.getId_table());
					try {
						tableObject.loadCoordonnees(new JSONArray(new Gson().toJson(component.getPosition())));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					tableObject.saveAndSend();
				}
				component.saveAndSend();
			}
		}
		for (AKSalle salle : salles) {
			salle.saveAndSend();
		}
		// Cleared after committing so a later save does not delete the same components again.
		componentsDeleted = new ArrayList<>();
	}

	/**
	 * Rolls back by saving each initially loaded component and table again, then deleting every
	 * component dropped in this session and, for table components, its table by key alone.
	 */
	@Override
	public void cancelChange() {
		for (AKSalleComponentObject componentObject : componentsToUpdate) {
			componentObject.save();
		}

		for (AKTableObject tableObject : allTables) {
			tableObject.save();
		}

		for (AKSalleComponentObject componentObject : newComponents) {
			long idTable = componentObject.getId_table();
			//suppression du composant d'une table si il y en a un de créé
			if (idTable > 0) {
				AKTableObject table = new AKTableObject();
				table.setKeyValue(idTable);
				table.delete();
			}
			componentObject.delete();
		}
	}

	/**
	 * Returning true tells the base activity the back press is handled here; the popup decides
	 * whether and how the screen closes.
	 */
	@Override
	public boolean executeOnBackPressed() {
		confirmBackPressed();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (drawingZone != null) {
			drawingZone.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (drawingZone != null) {
			drawingZone.pause();
		}
	}

	/**
	 * SALLE_EDITED is set as the result on every close, whether or not anything was saved.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		setResult(SALLE_EDITED);
		if (drawingZone != null) {
			drawingZone.destroy();
		}
	}

	/**
	 * Drop target for components dragged from the add list. A drag is accepted only for plain-text
	 * clip data, which onTouch builds. On a drop the component is created, then placed at the drop
	 * point if the drawing view allows it.
	 */
	@Override
	public boolean onDrag(View v, DragEvent event) {
		switch (event.getAction()) {
			case DragEvent.ACTION_DRAG_STARTED:
				return event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
			case DragEvent.ACTION_DRAG_ENTERED:
				v.invalidate();
				return true;
			case DragEvent.ACTION_DRAG_LOCATION:
				return true;
			case DragEvent.ACTION_DRAG_EXITED:
				v.invalidate();
				return true;
			case DragEvent.ACTION_DROP:
				// We have a newly added component
				// ---------------------------------
				if (v.getId() != R.id.container_salle_view) {
					// Only the room container accepts drops; the drawer list also has this
					// listener while in add mode but refuses here.
					return false;
				}
				v.invalidate();

				// Uses the component chosen when the drag started in onTouch.
				AKSalleComponentObject salleComponentObject = addComponent(selectedComponent);
				// addComponent has already saved a table object when the component is a table. If
				// the drop is refused, that table is deleted again.
				if (drawingZone.manageDropTable(salleComponentObject, (int) event.getX(), (int) event.getY(), true)) {
					// On acceptance the component is saved and kept in newComponents, so
					// back-press cancellation can remove it.
					salleComponentObject.save();
					newComponents.add(salleComponentObject);
					drawingZone.refreshSalle(componentsDeleted);
					return true;
				} else {
					// On refusal a table created by addComponent is deleted by key, so refused
					// drops leave no orphan table.
					if (salleComponentObject.getId_table() > 0) {
						AKTableObject table = new AKTableObject();
						table.setKeyValue(salleComponentObject.getId_table());
						table.delete();
					}
					return false;
				}
			case DragEvent.ACTION_DRAG_ENDED:
				v.invalidate();
				return true;

			// An unknown action type was received.
			default:
				break;
		}
		return false;
	}

	/**
	 * Opening shows the drawer at translation 0; the flag check keeps repeated calls from toggling
	 * twice.
	 */
	@Override
	public void onDrawerOpen() {
		if (drawerLinearLayout != null && !isDrawerOpen) {
			drawerLinearLayout.setTranslationX(0);
			isDrawerOpen = !isDrawerOpen;
		}
	}

	/**
	 * Closing slides the drawer right by its measured width passed through a dp-to-pixel
	 * conversion; it does nothing if already closed.
	 */
	@Override
	public void onDrawerClose() {
		if (drawerLinearLayout != null && isDrawerOpen) {
			drawerLinearLayout.setTranslationX(DisplayUtils.convertDpToPixel(drawerLinearLayout.getMeasuredWidth(), getActivity()));
			isDrawerOpen = !isDrawerOpen;
		}
	}

	/**
	 * Handles the image picker result. The picked file's name is the text after the last separator
	 * in its path, e.g. "/a/b/plan.png" gives "plan.png". The target path is the app's external
	 * pictures folder plus that name plus the room's suffix. The room points at that path at once
	 * and the bytes are copied on a background task.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE) {
			if (resultCode == RESULT_OK) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					try {
						// The stream is opened before the background copy starts, so an unreadable
						// pick is reported here and the room's path is left unchanged.
						InputStream fis = getContentResolver().openInputStream(selectedImage);
						String photoPath = data.getData().getPath();
						String fileNewName = photoPath.substring(photoPath.lastIndexOf(File.separator) + 1);
						String uriPath = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + File.separator + fileNewName + currentSalle.getSuffixUriImage();
						currentSalle.setUri_image(uriPath);
						isSalleChanged = true;
						AsyncCopyBackground copier = new AsyncCopyBackground(fis, uriPath);
						copier.execute();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// ----------------------------------------------------- //
	// ---------------- INIT FUNCTIONS --------------------- //
	// ----------------------------------------------------- //

	private void initColorSelector(final AKSalleComponentObject salleComponentObject) {
		// Rebuilds the colour picker for the given non-table component. A choice is stored as the
		// int's decimal string, e.g. Color.RED (0xFFFF0000) becomes "-65536", and is saved at
		// once.
		layoutCouleurComponent.removeAllViews();
		final ColorSelector selector = new ColorSelector(Color.WHITE);
		selector.setOnSelectorSelectedListener(color -> {
			selector.setBackgroundColor(color);
			colorSelected = color;
			salleComponentObject.getParameters().setCouleur(colorSelected.toString());
			salleComponentObject.save();
			componentChanged = true;
			drawingZone.refreshSalle();
		});
		layoutCouleurComponent.addView(selector.init(getActivity()));
		// The string "null" marks a component with no colour; any other value is parsed back to an
		// int to tint the selector.
		if (!salleComponentObject.getParameters().getCouleur().equals("null")) {
			selector.setBackgroundColor(Integer.parseInt(salleComponentObject.getParameters().getCouleur()));
		}
	}

	/**
	 * The plan is drawn at once when there are active rooms. Component bitmaps are built in the
	 * background and passed to the drawing view when ready. Then the room spinner is filled and
	 * the view's listeners are set.
	 */
	private void initSallesContainer() {

		if (!salles.isEmpty()) {
			drawingZone.setSalle(currentSalle);
			drawingZone.refreshSalle(componentsDeleted);
		}

		new AsyncInitBitmaps(listBitmaps).execute();

		refreshSallesContainer();
		initSalleView();
	}

	/**
	 * Edition is enabled on the drawing view only when not read-only, and the selection listener
	 * is attached before the room is redrawn.
	 */
	private void initSalleView() {
		drawingZone.setOnEdition(!isReadOnly);
		drawingZone.setTableOnListener(tableListener);
		drawingZone.setSalle(currentSalle);
		drawingZone.refreshSalle(componentsDeleted);
	}

	/**
	 * Fills the edit panel for one component. A table component shows its label and cover count.
	 * Any other component shows its label and a colour picker. Rotate, resize, change-icon and
	 * delete buttons are rebound to this component each time.
	 */
	private void initModifView(final AKSalleComponentObject salleComponentObject) {
		this.salleComponentObject = salleComponentObject;
		tableSelected = null;
		long idTable = salleComponentObject.getId_table();
		textViewDescriptifDrawer.setText(R.string.modifier_component);
		edtComponentName.removeTextChangedListener(textWatcher);

		// An id of -1 means no table; any other id is looked up, and a missing table also leads to
		// the non-table branch.
		if (idTable != -1) {
			tableSelected = UIFront.getById(AKTableObject.class, idTable);
		}
		if (tableSelected != null) {
			layoutNbCouvert.setVisibility(View.VISIBLE);
			layoutCouleur.setVisibility(View.GONE);
			edtComponentName.setText(tableSelected.getLib());
			nbCouverts.setText(String.valueOf(tableSelected.getNb_couverts()));

		} else {
			initColorSelector(salleComponentObject);
			layoutCouleur.setVisibility(View.VISIBLE);
			edtComponentName.setText(salleComponentObject.getParameters().getLabel());
			layoutNbCouvert.setVisibility(View.GONE);
		}
		// Cover count edits are written only for a table, for non-empty text that differs from the
		// last value written; text that is not an int is ignored, e.g. "4" saves 4 covers.
		nbCouverts.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (tableSelected != null && !s.toString().equals("") && !lastNBCouverts.equals(s.toString())) {
					try {
						tableSelected.setNb_couverts(Integer.parseInt(s.toString()));
					} catch (NumberFormatException e) {
						return;
					}
					tableSelected.save();
					componentChanged = true;
					drawingZone.refreshSalle(componentsDeleted);
					lastNBCouverts = s.toString();

				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		edtComponentName.addTextChangedListener(textWatcher);
		// The rotate button is shown only when the component's plan type allows orientation.
		AKComponentObject component = salleComponentObject.getPlanComponentById(salleComponentObject.getId_plan_composant());
		layoutPivoter.setVisibility(component.getParameters().isOrientation() ? View.VISIBLE : View.GONE);
		btnPivoter.setOnClickListener(v -> {
			boolean rotate = TablesUtils.rotateElement(SalleEditionActivity.this, salleComponentObject, drawingZone, componentsDeleted);
			if (rotate) {
				componentChanged = true;
			}
		});
		tailleMinus.setOnClickListener(v -> {
			boolean isResized = TablesUtils.resizeComponent(SalleEditionActivity.this, salleComponentObject, true, drawingZone, componentsDeleted);
			if (isResized) {
				componentChanged = true;
			}
		});
		taillePlus.setOnClickListener(v -> {
			boolean isResized = TablesUtils.resizeComponent(SalleEditionActivity.this, salleComponentObject, false, drawingZone, componentsDeleted);
			if (isResized) {
				componentChanged = true;
			}
		});
		btnChanger.setOnClickListener(new onClickChangeIconeComponent(this.salleComponentObject));
		// Deletion only adds the component to componentsDeleted and hides it in the drawing view;
		// the stored record is deleted when save() runs.
		btnSupprimer.setOnClickListener(v -> {
			KeyboardUtils.hideKeyboard(getBaseContext(), nbCouverts);
			componentsDeleted.add(salleComponentObject);
			modifElementMode = false;
			refreshModeAffichage();
			drawingZone.refreshSalle(componentsDeleted);
			KeyboardUtils.hideKeyboard(SalleEditionActivity.this, getCurrentFocus());
		});
	}
	// ----------------------------------------------------- //
	// ---------------- END INIT FUNCTIONS ----------------- //
	// ----------------------------------------------------- //

	// ----------------------------------------------------- //
	// ---------------- REFRESH FUNCTIONS ------------------ //
	// ----------------------------------------------------- //
	private void refreshComponentsToAdd() {
		// Fills the add list with one entry per plan component type. Each component's image layout
		// is found by resource name from ref_plan_composant. The first time, entries are inflated
		// asynchronously and cached; later calls add the cached views again.
		textViewDescriptifDrawer.setText(R.string.glisser_plan);
		List<AKComponentObject> components = UIFront.getListOf(new LMBSimpleSelect(AKComponentObject.class));
		AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(getActivity());
		// With an empty cache, views are added as each async inflation finishes, so the list order
		// follows completion order.
		if (viewListComponentCache.isEmpty()) {
			for (final AKComponentObject component : components) {
				asyncLayoutInflater.inflate(R.layout.used_salle_component_container, null, (view, resid, parent) -> {
					final LinearLayout containerImageComponent = view.findViewById(R.id.container_image_component);
					TextView libComponent = view.findViewById(R.id.lib_component);
					libComponent.setMaxLines(2);
					UiUtils.setFont(libComponent, UiUtils.FontsManager.OPENSANS_SEMIBOLD);
					libComponent.setSingleLine(false);
					libComponent.setText(StringUtils.isNotBlank(component.getParameters().getLabel()) ? component.getParameters().getLabel() : "");
					libComponent.setTextColor(getResources().getColor(component.getParameters().getTextColor(getActivity())));
					containerImageComponent.removeAllViews();
					asyncLayoutInflater.inflate(getResources().getIdentifier(component.getRef_plan_composant(), "layout", getPackageName()), null, ((view1, resid1, parent1) -> containerImageComponent.addView(view1)));

					viewListComponentCache.add(view);
					containerComponents.addView(view);
				});
			}
		} else {
			for (View v : viewListComponentCache) {
				containerComponents.addView(v);
			}
		}
	}

	/**
	 * Views built for the add list, reused because containerComponents is emptied on every mode
	 * change.
	 */
	List<View> viewListComponentCache = new ArrayList<>();

	/**
	 * Lists the room's placed components sorted by plan component id, skipping deleted ones. Each
	 * entry shows the component's image, tinted with its stored colour, and its label; tapping an
	 * entry opens it in the edit panel.
	 */
	private void refreshComponentsUtilises() {
		List<ComponentTri> components = new ArrayList<>();
		textViewDescriptifDrawer.setText("");
		for (AKSalleComponentObject component : currentSalle.getComponents()) {
			components.add(new ComponentTri(component, component.getId_plan_composant()));
		}
		Collections.sort(components);
		for (final ComponentTri componentTri : components) {
			AKSalleComponentObject component = componentTri.getComponent();
			final ViewGroup container = (ViewGroup) getLayoutInflater().inflate(R.layout.used_salle_component_container, null, false);
			final LinearLayout containerImageComponent = container.findViewById(R.id.container_image_component);
			final LayoutInflater serviceRef = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			// Components in componentsDeleted stay in the room list until save(), so they are
			// filtered out here.
			if (!componentDeleted(component)) {
				containerImageComponent.removeAllViews();
				String refComponent = component.getPlanComponentById(component.getId_plan_composant()).getRef_plan_composant();
				int idImageComponent = getResources().getIdentifier(refComponent, "layout", getPackageName());
				if (serviceRef != null) {
					final ViewGroup inflateView = (ViewGroup) serviceRef.inflate(idImageComponent, null);

					containerImageComponent.addView(inflateView);
					// A stored colour tints each image child: ImageViewColored through its solid
					// colour, other ImageViews through their background.
					if (!component.getParameters().getCouleur().equals("null")) {
						for (int i = 0; i < inflateView.getChildCount(); i++) {
							View v = inflateView.getChildAt(i);
							if (v instanceof ImageViewColored) {
								((ImageViewColored) v).setSolidColorId(Integer.parseInt(component.getParameters().getCouleur()));
							} else if (v instanceof ImageView){
								v.setBackgroundColor(Integer.parseInt(component.getParameters().getCouleur()));
							}
						}
					}
				}
				TextView libComponent = container.findViewById(R.id.lib_component);
				libComponent.setMaxLines(2);
				UiUtils.setFont(libComponent, UiUtils.FontsManager.OPENSANS_SEMIBOLD);
				libComponent.setSingleLine(false);
				libComponent.setText(StringUtils.isNotBlank(component.getParameters().getLabel()) ? component.getParameters().getLabel() : "");
				// For the text component type the label shows the component's own colour, or light
				// grey when it has none; other types use the text colour their parameters give.
				if (refComponent.equals("layout_plan_composant_text")) {
					if (!component.getParameters().getCouleur().equals("null")) {
						libComponent.setTextColor(Integer.parseInt(component.getParameters().getCouleur()));
					} else {
						libComponent.setTextColor(getResources().getColor(R.color.ak_light_grey));
					}
				} else {
					libComponent.setTextColor(getResources().getColor(component.getParameters().getTextCouleurId(getActivity())));
				}
				container.setOnClickListener(v -> {
					initModifView(componentTri.getComponent());
					setModifMode();
					refreshModeAffichage();
				});
				containerComponents.addView(container);
			}
		}
	}

	/**
	 * Starts a drag from an add-list entry 300 ms after a finger goes down, with the entry's tag
	 * as plain-text clip data. Returning true consumes every touch event on these entries.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			new Handler().postDelayed(() -> {
				ClipData.Item item = new ClipData.Item((CharSequence) v.getTag());
				String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
				ClipData data = new ClipData(v.getTag().toString(), mimeTypes, item);
				if (v.getParent() != null) {
					// The component id is the entry's position plus one, e.g. the third entry
					// (index 2) gives id 3.
					idComponentSelected = ((ViewGroup) v.getParent()).indexOfChild(v) + 1;
				}
				selectedComponent = AKComponentObject.getComponentById(idComponentSelected);
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
				v.startDrag(data, shadowBuilder, v, 0);
			}, 300);
		}
		return true;
	}

	/**
	 * Fills the spinner with the active rooms and selects the current one. Changing rooms with
	 * unsaved room changes shows a popup whose answer either saves, reloading the rooms, or
	 * discards. Either way the selection is then retried.
	 */
	private void refreshSallesContainer() {
		final LMBAdvancedSpinnerAdapter<AKSalle> adapter = new LMBAdvancedSpinnerAdapter<>(salles);
		adapter.setSpinnerDataDisplayer(new LMBAbstractSpinnerAdapter.StdSpinnerDataDisplayer<AKSalle>() {
			@Override
			public String dataToString(AKSalle data) {
				return data.getLib(SalleEditionActivity.this);
			}
		});
		spinnerSalles.setAdapter(adapter);
		spinnerSalles.setSelection(salles.indexOf(currentSalle));
		spinnerSalles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
				if (isSalleChanged) {
					final YesNoPopupNice resetPopup = new YesNoPopupNice(CommonsCore.getResourceString(SalleEditionActivity.this, R.string.confirm_save_change_to_salle));
					resetPopup.setNoButtonText(CommonsCore.getResourceString(SalleEditionActivity.this, R.string.annuler));
					resetPopup.setYesButtonText(CommonsCore.getResourceString(SalleEditionActivity.this, R.string.save));
					resetPopup.setOnValidateListener(aBoolean -> {
						if (aBoolean) {
							save();
							salles = UIFront.getListOf(new LMBSimpleSelect(AKSalle.class, "actif = 1"));
						}
						isSalleChanged = false;
						// isSalleChanged is cleared first, so this second call takes the switching
						// branch instead of showing the popup again.
						onItemSelected(parent, view, position, id);
						if (aBoolean) {
							refreshSallesContainer();
						}
					});
					resetPopup.setCancellable(false);
					resetPopup.show(SalleEditionActivity.this.getActivity());
				} else {
					// Switching rooms puts the drawer back in add mode before loading the chosen
					// room into the drawing view.
					setAjoutCompoMode();
					refreshModeAffichage();
					currentSalle = salles.get(position);
					// The room's id is stored. The edit dialog reloads the room with this id when
					// the user cancels.
					idSalle = currentSalle.getKeyValue();
					drawingZone.setSalle(currentSalle);
					drawingZone.refreshSalle(componentsDeleted, true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Binds every entry now in the add list: a click adds its component, a touch starts a drag,
	 * and each gets a "component i" tag used as drag data.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initListeners() {
		for (int i = 0; i < containerComponents.getChildCount(); i++) {
			View view = containerComponents.getChildAt(i);
			view.setOnClickListener(v -> {
				// Same position-plus-one mapping as in onTouch.
				idComponentSelected = ((ViewGroup) v.getParent()).indexOfChild(v) + 1;
				addComponent(AKComponentObject.getComponentById(idComponentSelected));
			});
			view.setTag("component " + i);
			view.setOnTouchListener(this);
		}
	}

	// ----------------------------------------------------- //
	// -------------- END REFRESH FUNCTIONS ---------------- //
	// ----------------------------------------------------- //

	// ----------------------------------------------------- //
	// -------------------- FUNCTIONS ---------------------- //
	// ----------------------------------------------------- //
	private AKSalleComponentObject addComponent(AKComponentObject component) {
		// Creates a component record for the current room from a plan component type, without
		// saving it. For a table, a table record is created and saved first so its key can become
		// its label.
		AKSalleComponentObject salleComponentObject = new AKSalleComponentObject();
		salleComponentObject.setId_plan_composant((int) component.getKeyValue());
		salleComponentObject.setId_table_salle(currentSalle.getKeyValue());

		if (component.isTable()) {
			AKTableObject tableObject = new AKTableObject();
			tableObject.setId_salle(currentSalle.getKeyValue());
			tableObject.setNb_couverts(component.getNumPlaces());
			tableObject.setActif(1);
			tableObject.save();
			// The new table's key is its label and the component's label, e.g. key 12 gives label
			// "12"; the table is saved again with it.
			String string = String.valueOf(tableObject.getKeyValue());
			tableObject.setLib(string);
			tableObject.save();
			salleComponentObject.setId_table(tableObject.getKeyValue());
			salleComponentObject.setParameters(new SalleComponentParams(string, "null", 0, component.getParameters()));
		} else {
			String label = salleComponentObject.getPlanComponentById(salleComponentObject.getId_plan_composant()).getParameters().getLabel();
			salleComponentObject.setParameters(new SalleComponentParams(label, "null", 0, component.getParameters()));
		}
		List<ComposantCoordonnes> listCoordonnes = new ArrayList<>();

		int largeurComposant = component.getWidth();
		int hauteurComposant = component.getHeight();
		// The component fills a width by height block of cells from (0,0), x outer and y inner,
		// e.g. width 2 and height 3 give six cells (0,0),(0,1),(0,2),(1,0),(1,1),(1,2).
		for (int x = 0; x < largeurComposant; x++) {
			for (int y = 0; y < hauteurComposant; y++) {

				listCoordonnes.add(new ComposantCoordonnes(x, y));
			}
		}
		salleComponentObject.setPosition(listCoordonnes);
		drawingZone.refreshSalle(componentsDeleted);
		return salleComponentObject;
	}

	/**
	 * Vérifie si le composant a été ajouté pendant cette édition
	 */
	private Boolean newElement(AKSalleComponentObject component) {
		// Matches by key value, so a component is new when its key equals one dropped in this
		// session.
		for (AKSalleComponentObject compo : newComponents) {
			if (compo.getKeyValue() == component.getKeyValue()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Vérification que les composant ont été supprimé
	 */
	private boolean componentDeleted(AKSalleComponentObject currentComponent) {
		// Same key-value match against componentsDeleted.
		for (AKSalleComponentObject componentObject : componentsDeleted) {
			if (currentComponent.getKeyValue() == componentObject.getKeyValue()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Asks whether to save when anything changed in this session, then saves or rolls back and
	 * closes with SALLE_EDITED; with no change it closes at once.
	 */
	private void confirmBackPressed() {
		// Back pressed
		if (componentsDeleted.size() > 0 || newComponents.size() > 0 || componentChanged || isSalleChanged) {
			final YesNoPopupNice customPopup = new YesNoPopupNice(CommonsCore.getResourceString(this, R.string.save_component_or_not), CommonsCore.getResourceString(this, R.string.changement_apportee));
			customPopup.setNoButtonText(CommonsCore.getResourceString(this, R.string.cancel));
			customPopup.setYesButtonText(CommonsCore.getResourceString(this, R.string.save));
			customPopup.setOnValidateListener(aBoolean -> {
				if (aBoolean) {
					customPopup.close();
					save();
				} else {
					cancelChange();
					customPopup.close();
				}
				SalleEditionActivity.this.setResult(SALLE_EDITED);
				SalleEditionActivity.this.finish();
			});
			customPopup.show(getActivity());
		} else {
			SalleEditionActivity.this.setResult(SALLE_EDITED);
			SalleEditionActivity.this.finish();
		}
	}

	/**
	 * Shows one of three drawer contents: the edit panel when modifElementMode is set, otherwise
	 * the add list or the placed list, rebuilt after clearing the container. Only the add list
	 * takes drops and touch listeners.
	 */
	private void refreshModeAffichage() {
		if (modifElementMode) {
			containerComponents.setOnDragListener(null);
			scrollContainerComponents.setVisibility(View.GONE);
			modifElementView.setVisibility(View.VISIBLE);
		} else {
			containerComponents.removeAllViews();
			if (!addComponentMode) {
				containerComponents.setOnDragListener(null);
				refreshComponentsUtilises();
			} else {
				refreshComponentsToAdd();
				containerComponents.setOnDragListener(this);
				initListeners();
			}
			scrollContainerComponents.setVisibility(View.VISIBLE);
			modifElementView.setVisibility(View.GONE);
		}

	}

	/**
	 * Add mode also leaves edit mode; refreshModeAffichage must be called after for the drawer to
	 * change.
	 */
	private void setAjoutCompoMode() {
		modifElementMode = false;
		addComponentMode = true;
	}

	private void setUsedElementsMode() {
		modifElementMode = false;
		addComponentMode = false;
	}

	/**
	 * Only sets edit mode, so the add or placed list choice is kept for when the panel is left.
	 */
	private void setModifMode() {
		modifElementMode = true;
	}
	// ----------------------------------------------------- //
	// ----------------- END FUNCTIONS --------------------- //
	// ----------------------------------------------------- //

	// ----------------------------------------------------- //
	// ---------------------- ONCLICK ---------------------- //
	// ----------------------------------------------------- //
	private View.OnClickListener onClickAfficherNewComponents = view -> {
		// The same button closes an open drawer, and otherwise opens it on the add list.
		if (isDrawerOpen) {
			onDrawerClose();
		} else {
			setAjoutCompoMode();
			refreshModeAffichage();
			textViewDescriptifDrawer.setText(R.string.glisser_plan);
			onDrawerOpen();
		}
	};

	/**
	 * The same button closes an open drawer, and otherwise opens it on the placed-component list.
	 */
	private View.OnClickListener onClickAfficherPlacedComponents = view -> {
		if (isDrawerOpen) {
			onDrawerClose();
		} else {
			setUsedElementsMode();
			refreshModeAffichage();
			onDrawerOpen();
		}
	};

	@Override
	protected long getDurationDrawerAnimation() {
		return 300;
	}
	// ----------------------------------------------------- //
	// ------------------- END ONCLICK --------------------- //
	// ----------------------------------------------------- //

	// ----------------------------------------------------- //
	// --------------------- LISTENERS --------------------- //
	// ----------------------------------------------------- //


	@Override
	public String getPageTitle() {
		return null;
	}

	// ----------------------------------------------------- //
	// ----------------- END LISTENERS --------------------- //
	// ----------------------------------------------------- //

	// ----------------------------------------------------- //
	// ---------------------- CLASS ------------------------ //
	// ----------------------------------------------------- //
	private class OnEditSalle implements View.OnClickListener {

		OnEditSalle() {

		}

		@Override
		public void onClick(View v) {
			// Opens the room dialog for name, width, height and background image. Valid sizes lie
			// between the TablesUtils bounds, inclusive. When components would move, a
			// confirmation popup is shown first. Any moved positions are copied into
			// componentsToUpdate, and the dialog closes after each press of the confirm button.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View promptView = inflater.inflate(R.layout.view_popup_edit_salle, null, false);
			final TypefaceTextView popupTitle = promptView.findViewById(R.id.popup_title);
			ImageView crossImageView = promptView.findViewById(R.id.cross);
			final EditText editTextLibSalle = promptView.findViewById(R.id.edit_text_edit_lib_salle);

			final InputUnitField editLargeurSalle = promptView.findViewById(R.id.edit_text_edit_largeur_salle);
			editLargeurSalle.setInputText("");
			editLargeurSalle.setInputType(InputType.TYPE_CLASS_NUMBER);
			editLargeurSalle.setUnitText(R.string.unit_cases);

			final InputUnitField editHauteurSalle = promptView.findViewById(R.id.edit_text_edit_longueur_salle);
			editHauteurSalle.setInputText("");
			editHauteurSalle.setInputType(InputType.TYPE_CLASS_NUMBER);
			editHauteurSalle.setUnitText(R.string.unit_cases);

			//Gestion de l'affichage de l'uri du plan
			LinearLayout loadPlanContainer = promptView.findViewById(R.id.salle_edit_container);
			TextView editTextNamePlan = promptView.findViewById(R.id.edit_text_edit_add_image);
			ImageView buttonDeleteFile = promptView.findViewById(R.id.button_delete_url);
			Button yesButton = promptView.findViewById(R.id.yes_button);

			// An existing image shows its file name and a delete button; otherwise the field opens
			// the gallery picker.
			String uri = AKSalleQuery.getFileUri(currentSalle);
			if (!StringUtils.isBlank(uri)) {
				loadPlanContainer.setBackgroundResource(0);
				String newText = uri.substring(uri.lastIndexOf(File.separator) + 1);
				editTextNamePlan.setText(newText);
				View imageCloud = promptView.findViewById(R.id.edit_salle_cloud_icon);
				imageCloud.setVisibility(View.GONE);
				buttonDeleteFile.setOnClickListener(v1 -> {
					YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(getString(R.string.delete_note));

					yesNoPopupNice.setYesButtonText(CommonsCore.getResourceString(SalleEditionActivity.this, R.string.yes_confirmer));
					yesNoPopupNice.setNoButtonText(CommonsCore.getResourceString(SalleEditionActivity.this, R.string.no));

					yesNoPopupNice.setOnValidateListener(aBoolean1 -> {
						if (aBoolean1) {
							// Deleting the image only queues the file and clears the room's path;
							// the file goes when save() runs.
							idsSalleUriToDelete.add(new Pair<>(currentSalle.getId_salle(), currentSalle.getUri_image()));
							currentSalle.setUri_image("");
						}
					});
					yesNoPopupNice.show(SalleEditionActivity.this);
				});

			}
			else {
				editTextNamePlan.setText(R.string.import_image);
				buttonDeleteFile.setVisibility(View.GONE);
				editTextNamePlan.setOnClickListener(v12 -> {
					Intent getIntent = IntentUtils.getPictureFromAllGallery(); // Autoriser l'utilisateur à importer un fichier (et non crée un nouveau)
					startActivityForResult(Intent.createChooser(getIntent, "Select Picture"), PICK_IMAGE);
				});
			}

			popupTitle.setText(CommonsCore.getResourceString(SalleEditionActivity.this, R.string.plan_table_modif));
			editTextLibSalle.setText("" + currentSalle.getLib(SalleEditionActivity.this));
			editLargeurSalle.setInputText(currentSalle.getLargeur() + "");
			editHauteurSalle.setInputText(currentSalle.getHauteur() + "");

			builder.setCancelable(true);
			builder.setOnCancelListener(dialogInterface -> KeyboardUtils.hideKeyboardGlobal(getActivity()));

			builder.setView(promptView);
			final AlertDialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(true);
			crossImageView.setVisibility(View.GONE);

			yesButton.setOnClickListener(view -> {
				String newLib = String.valueOf(editTextLibSalle.getText());
				int newLargeur = GetterUtil.getInt(editLargeurSalle.getInputText());
				int newHauteur = GetterUtil.getInt(editHauteurSalle.getInputText());
				int minLargeur = TablesUtils.getMinLargeur();
				int minHauteur = TablesUtils.getMinHauteur();
				int maxLargeur = TablesUtils.getMaxLargeur();
				int maxHauteur = TablesUtils.getMaxHauteur();
				// With bounds of, say, 5 and 40, widths 5 and 40 pass while 4 or 41 show the error
				// toast and leave the room as it was.
				if (newLargeur >= minLargeur && newHauteur >= minHauteur && newLargeur <= maxLargeur && newHauteur <= maxHauteur) {
					// When this check is true, components would be moved by the new size, so the
					// user must confirm.
					if (TablesUtils.verificationPositionComponents(currentSalle, newLargeur, newHauteur)) {
						final YesNoPopupNice resetPopup = new YesNoPopupNice(CommonsCore.getResourceString(SalleEditionActivity.this, R.string.elements_will_move), CommonsCore.getResourceString(SalleEditionActivity.this, R.string.modif_plan));
						resetPopup.setNoButtonText(CommonsCore.getResourceString(SalleEditionActivity.this, R.string.cancel));
						resetPopup.setYesButtonText(CommonsCore.getResourceString(SalleEditionActivity.this, R.string.continuer));
						resetPopup.setOnValidateListener(aBoolean -> {
							if (aBoolean) {
								if (!newLib.equals("")) {
									currentSalle.setLib(newLib);
								}
								int oldLargeur = currentSalle.getLargeur();
								int oldHauteur = currentSalle.getHauteur();
								currentSalle.setLargeur(newLargeur);
								currentSalle.setHauteur(newHauteur);
								// Components are shifted to fit the new size; a null result means
								// they could not be placed, and the old size is restored with an
								// error toast.
								List<AKSalleComponentObject> listComponentUpdated = TablesUtils.fixCoordonneTables(currentSalle);
								if (listComponentUpdated != null) {
									for (AKSalleComponentObject componentUpdated : listComponentUpdated) {
										for (int i = 0; i < componentsToUpdate.size(); i++) {
											if (componentUpdated.getKeyValue() == componentsToUpdate.get(i).getKeyValue()) {
												componentsToUpdate.get(i).setPosition(componentUpdated.getPosition());
											}
										}
									}
									isSalleChanged = true;
									drawingZone.refreshSalle(true);
								} else {
									currentSalle.setLargeur(oldLargeur);
									currentSalle.setHauteur(oldHauteur);
									Toast.makeText(SalleEditionActivity.this, CommonsCore.getResourceString(SalleEditionActivity.this, R.string.resizing_error), Toast.LENGTH_LONG).show();
								}
								resetPopup.close();
							} else {
								// Declining reloads the room from storage by idSalle and puts the
								// fresh object into the spinner list, found by indexOf (equals).
								currentSalle = UIFront.getById(new LMBSimpleSelectById(AKSalle.class, idSalle));
								salles.set(salles.indexOf(currentSalle), currentSalle);
								resetPopup.close();
							}
						});
						resetPopup.show(SalleEditionActivity.this.getActivity());
					} else {
						if (!newLib.equals("")) {
							currentSalle.setLib(newLib);
						}
						// An empty size field leaves that dimension as it was.
						if (!String.valueOf(editLargeurSalle.getInputText()).equals("")) {
							currentSalle.setLargeur(newLargeur);
						}
						if (!String.valueOf(editHauteurSalle.getInputText()).equals("")) {
							currentSalle.setHauteur(newHauteur);
						}
						List<AKSalleComponentObject> listComponentUpdated = TablesUtils.fixCoordonneTables(currentSalle);
						for (AKSalleComponentObject componentUpdated : listComponentUpdated) {
							for (int i = 0; i < componentsToUpdate.size(); i++) {
								if (componentUpdated.getKeyValue() == componentsToUpdate.get(i).getKeyValue()) {
									componentsToUpdate.get(i).setPosition(componentUpdated.getPosition());
								}
							}
						}
						isSalleChanged = true;
						drawingZone.refreshSalle(true);
					}
				} else {
					RCToast.makeText(SalleEditionActivity.this, CommonsCore.getResourceString(SalleEditionActivity.this, R.string.erreur_largeur_hauteur), Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
				}
				alertDialog.dismiss();
			});

			alertDialog.setOnDismissListener(dialog -> KeyboardUtils.hideKeyboardGlobal(getActivity()));

			alertDialog.show();
		}
	}

	/**
	 * Ouvre la popup de choix de l'image du composant
	 */
	private class onClickChangeIconeComponent implements View.OnClickListener {

		/**
		 * Component whose icon the popup changes; a change marks the session as edited and redraws
		 * the plan.
		 */
		private AKSalleComponentObject selectedSalleComponentObject;

		onClickChangeIconeComponent(AKSalleComponentObject selectedSalleComponentObject) {
			this.selectedSalleComponentObject = selectedSalleComponentObject;
		}

		@Override
		public void onClick(View v) {
			PopupEditImgComponent popupIconComponent = new PopupEditImgComponent(SalleEditionActivity.this.getActivity(), CommonsCore.getResourceString(SalleEditionActivity.this, R.string.choisir_image_composant), selectedSalleComponentObject, () -> {
				componentChanged = true;
				drawingZone.refreshSalle();
			});
			popupIconComponent.show();
		}
	}

	/**
	 * Builds one bitmap per plan component type off the main thread, then appends them to the
	 * shared listBitmaps list and passes it to the drawing view for redrawing.
	 */
	private class AsyncInitBitmaps extends AsyncTask<Void, Void, List<Bitmap>> {
		List<Bitmap> bitmapList;

		AsyncInitBitmaps(List<Bitmap> bitmapList) {
			this.bitmapList = bitmapList;
		}

		@Override
		protected List<Bitmap> doInBackground(Void... voids) {
			return initBitmaps();
		}

		@Override
		protected void onPostExecute(List<Bitmap> bitmaps) {
			super.onPostExecute(bitmaps);
			bitmapList.addAll(bitmaps);
			drawingZone.setListBitmaps(listBitmaps);
			drawingZone.refreshSalle();
		}

		/**
		 * Each component's image layout is found by resource name; a name that does not resolve
		 * gives id 0 and no bitmap for that component.
		 */
		private List<Bitmap> initBitmaps() {
			List<Bitmap> listBitmaps = new ArrayList<>();
			for (AKComponentObject component : AKComponentObject.getAllComponents()) {
				int idImageComponent = getResources().getIdentifier(component.getRef_plan_composant(), "layout", getPackageName());
				final LayoutInflater serviceRef = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				if (serviceRef != null && idImageComponent != 0) {
					final View view = serviceRef.inflate(idImageComponent, null);
					Bitmap bitmap = SalleDrawingView.createBitmap(view);
					listBitmaps.add(bitmap);
				}
			}
			return listBitmaps;
		}
	}

	/**
	 * Pairs a placed component with an int so the placed list can be sorted; sorting uses the
	 * component's plan id, and toString returns the stored int.
	 */
	private class ComponentTri implements Comparable<ComponentTri> {

		private final AKSalleComponentObject val;
		private final int id;

		ComponentTri(AKSalleComponentObject val, int id) {
			this.val = val;
			this.id = id;
		}

		@Override
		public int compareTo(ComponentTri t) {
			// Ascending order, e.g. plan ids 3, 1, 2 sort to 1, 2, 3; equal ids keep their order,
			// since Collections.sort is stable.
			return Integer.compare(val.getId_plan_composant(), t.val.getId_plan_composant());
		}

		AKSalleComponentObject getComponent() {
			return val;
		}

		@NonNull
		@Override
		public String toString() {
			return "" + id;
		}
	}
	// ----------------------------------------------------- //
	// ---------------- END CLASS -------------------------- //
	// ----------------------------------------------------- //

}
