/*
 * Lets the user walk a stored tree of places as a stack of dropdowns, one per level, and hands on
 * the server, domain, customer name and sigla picked from it. The tree arrives as JSON from
 * preferences, and populateLayout builds the first spinner from it. Each pick then does one of
 * three things: it refills a lower spinner whose label matches the picked node's descendants
 * label, appends a new level through buildNextLevel, or trims the levels below through
 * removeNextLevel. spinnerHierarchyList keeps the spinners in screen order, and every listener
 * shares the four chosen-value fields, which resetChoice recomputes from the levels above before
 * each pick adds its own. openConfigActivity checks all four values and then either starts
 * ConfigActivity or returns them to the caller as a result.
 */
package com.belmelia.comunidade.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.data.Descendant;
import com.belmelia.comunidade.data.response.HierarchyResponse;
import com.belmelia.comunidade.layouts.HierarchySpinner;
import com.belmelia.comunidade.layouts.HierarchyString;
import com.belmelia.comunidade.listadapters.HierarchyAdapter;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;
import com.belmelia.comunidade.utils.CustomToastUtils;
import com.belmelia.comunidade.utils.PreferencesUtil;
import com.belmelia.comunidade.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HierarchyActivity extends Activity {
    /**
     * Tree parsed from the stored JSON in onCreate; its top-level nodes fill the first spinner. It
     * stays null when no JSON is stored, and then no spinner is built.
     */
    private HierarchyResponse hierarchyResponse;
    /**
     * A node with a non-empty domain sets servername and domainname from its name and domain, and
     * a node with a non-empty sigla sets customersigla and customername. Deeper levels override
     * shallower ones, and openConfigActivity requires all four to be non-blank.
     */
    private String servername, customername, domainname, customersigla;
    /**
     * Spinners in screen order, so a spinner's index equals its depth and index 0 is the level
     * built by populateLayout. Each spinner's tag holds the label TextView placed above it.
     */
    private List<HierarchySpinner> spinnerHierarchyList;
    /**
     * Service data from the launching intent; it sets the title colour and is passed on unchanged
     * to ConfigActivity.
     */
    private ServiceData father = null;
    /**
     * When true, the choice goes back to the caller as a result instead of starting
     * ConfigActivity.
     */
    private boolean configExists = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so these two calls stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_hierarchy);
        Utils.setPageImages(this);


        // The extras are optional; without them father stays null and configExists stays false.
        if (getIntent().getExtras() != null) {
            father = (ServiceData) getIntent().getExtras().getSerializable("servicedata");
            configExists = getIntent().getBooleanExtra("configExists", false);
        }
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        boolean pressed = getIntent().getBooleanExtra("pressed", false);

        // pressed picks the title text, and only the non-pressed path swaps the header image.
        if (pressed) {
            txtTitle.setText("Configuração");
        } else {
            txtTitle.setText("Registo");
            ImageView imageheader = (ImageView) findViewById((R.id.imageheader));
            imageheader.setImageResource(R.drawable.comunidade_global_landscape_v2);
        }

        ColorUtils.setTitleColor(txtTitle, father, "settings");
        // With no stored hierarchy JSON no spinner is built, and the section stays as the layout
        // defines it.
        String hierJson = PreferencesUtil.getHierarchyJson(HierarchyActivity.this);
        if (hierJson != null) {
            hierarchyResponse = new Gson().fromJson(hierJson, HierarchyResponse.class);
            populateLayout();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The canceled result with an empty intent is set only when the caller waits for a result,
        // that is when configExists is true.
        if (configExists) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button takes no space.
     */
    private void setButtonVisibility(boolean visible) {
        ImageView submitButton = (ImageView) findViewById((R.id.submit_button));
        if (visible) {
            submitButton.setVisibility(View.VISIBLE);

        } else {
            submitButton.setVisibility(View.GONE);
        }
    }

    /**
     * Looks only at the first level. If it holds exactly one node and that node has no children,
     * there is nothing to choose, so the four values come straight from that node and the
     * configuration step opens at once. With several nodes the section and the submit button are
     * shown. Every pick listener calls this at its end.
     */
    private void checkNumberOfHierarchySpinner() {
        if (spinnerHierarchyList == null || spinnerHierarchyList.isEmpty()) {
            return;
        }

        HierarchySpinner primeiroSpinner = spinnerHierarchyList.get(0);
        List<Descendant> descendantList = primeiroSpinner.getDescendantList();

        if (descendantList == null) {
            return;
        }

        if (descendantList.size() == 1) {
            Descendant descendant = descendantList.get(0);

            // A single node that has children still needs picks below it, so this returns without
            // changing visibility.
            if (descendant.getDescendants() != null && !descendant.getDescendants().isEmpty()) {
                return;
            }

            // Only null is checked here, not an empty domain or sigla as in the listeners;
            // openConfigActivity still rejects blank values.
            if (descendant.getDomain() != null) {
                servername = descendant.getName();
                domainname = descendant.getDomain();
            }

            if (descendant.getSigla() != null) {
                customersigla = descendant.getSigla().toString();
                customername = descendant.getName();
            }

            // openConfigActivity finishes the activity only when all four values pass its checks;
            // the section and button are hidden afterwards in either case.
            openConfigActivity();
            setHierarchyVisibility(false);
            setButtonVisibility(false);

        } else {
            setHierarchyVisibility(true);
            setButtonVisibility(true);
        }

    }

    /**
     * Shows the hierarchy section and the submit button together.
     */
    private void makeLayoutVisible() {
        setHierarchyVisibility(true);
        setButtonVisibility(true);
    }

    private void setHierarchyVisibility(boolean visible) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.hierarchy_section);
        if (visible) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Removes every spinner below the given one, both from the screen and from
     * spinnerHierarchyList, each along with the label TextView held in its tag. Example: with [A,
     * B, C] and A given, indexOf is 0, so B and C go and [A] is left. A spinner that is not in the
     * list gives indexOf -1, so the loop starts at 0 and removes them all.
     */
    private void removeNextLevel(HierarchySpinner currentHierarchy) {
        LinearLayout parentLayout = ((LinearLayout) findViewById(R.id.hierarchy_section));
        List<HierarchySpinner> lstToRemove = new ArrayList<>();
        if (spinnerHierarchyList == null || spinnerHierarchyList.isEmpty()) {
            return;
        }

        for (int i = spinnerHierarchyList.indexOf(currentHierarchy) + 1; i != spinnerHierarchyList.size(); i++) {
            HierarchySpinner hierarchySpinner = spinnerHierarchyList.get(i);
            parentLayout.removeView((TextView) hierarchySpinner.getTag());
            parentLayout.removeView(hierarchySpinner);
            lstToRemove.add(hierarchySpinner);
        }

        // List removal waits until the index loop is done, so that removing entries does not shift
        // the ones still to be visited.
        for (HierarchySpinner spinner : lstToRemove) {

            if (spinnerHierarchyList != null) {
                spinnerHierarchyList.remove(spinner);
            }


        }

    }

    /**
     * Gives every spinner the same look: small_spacing padding on all sides, full width, wrap
     * height and a 10dp bottom margin converted to pixels (20 px at a density of 2.0). The
     * gradient drawable replaces any background set earlier, such as the white colour the builders
     * set.
     */
    private void setSpinnerStyle(HierarchySpinner currentSpinner) {
        int padding = (int) getResources().getDimension(R.dimen.small_spacing);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        currentSpinner.setBackgroundResource(R.drawable.gradient_spinner);
        currentSpinner.setPadding(padding, padding, padding, padding);
        currentSpinner.setLayoutParams(layoutParams);
    }

    /**
     * Monta o 1º Spinner
     */
    private void populateLayout() {
        final LinearLayout parentLayout = (LinearLayout) findViewById(R.id.hierarchy_section);
        // Starts a fresh list, so the first level always sits at index 0.
        spinnerHierarchyList = new ArrayList<HierarchySpinner>();
        // getHierarchies must not be null here, because isEmpty is called on it.
        if (hierarchyResponse != null && !hierarchyResponse.getHierarchies().isEmpty()) {
            /*****************************MONTAR O SPINNER PRINCIPAL*********************************/
            //adicione na 1ª posição da lista o texto padrão
            final List<HierarchyString> optionsList = new ArrayList<>();
            // The placeholder sits at index 0 with no node, so adapter position p maps straight to
            // optionsList.get(p), and position p of 1 or more maps to top-level node p-1.
            optionsList.add(new HierarchyString("Selecione uma opção", null));

            String label = "";
            for (Descendant child : hierarchyResponse.getHierarchies()) {
                String nomeInstAmigVerb = child.getName();
                optionsList.add(new HierarchyString(nomeInstAmigVerb, child));
                // Each pass overwrites label, so the last node's label names the whole level.
                label = child.getLabel();
            }

            TextView txtLabel = new TextView(getApplicationContext());
            txtLabel.setTextSize(16);
            txtLabel.setTextColor(Color.WHITE);
            txtLabel.setText(label);

            // A picked node's descendants label is matched against this spinner label to find a
            // level to reuse. The tag keeps the label TextView so removeNextLevel and
            // UpdateNextLevel can reach it.
            final HierarchySpinner spinner = new HierarchySpinner(getApplicationContext());
            spinner.setBackgroundColor(Color.WHITE);
            spinner.setLabel(label);
            spinner.setDescendantList(hierarchyResponse.getHierarchies());
            spinner.setTag(txtLabel);

            setSpinnerStyle(spinner);

            HierarchyAdapter adapter = new HierarchyAdapter(getApplicationContext(),
                    optionsList);
            adapter.setDropDownViewResource(R.layout.hierarchy_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The item view is cast to a TextView, and the picked text is shown in black.
                    TextView selectedText = (TextView) view;
                    selectedText.setTextColor(Color.BLACK);

                    HierarchyString selectedItem = optionsList.get(position);
                    // The placeholder is recognised by its displayed text and trims the spinners
                    // below. Any pick here clears all four chosen values before the node's own.
                    if (selectedText.getText().toString().equals("Selecione uma opção")) {
                        removeNextLevel(spinner);
                    }
                    resetChoice(spinner);

                    // The placeholder carries no node, so picking it only trims the lower levels
                    // and restores the values from above.
                    Descendant hierarchySelected = selectedItem.getDescendant();
                    if (hierarchySelected != null) {
                        if (hierarchySelected.getDomain() != null && !hierarchySelected.getDomain().isEmpty()) {
                            servername = hierarchySelected.getName();
                            domainname = hierarchySelected.getDomain();
                        }

                        if (hierarchySelected.getSigla() != null && !hierarchySelected.getSigla().toString().isEmpty()) {
                            customersigla = hierarchySelected.getSigla().toString();
                            customername = hierarchySelected.getName();
                        }

                        // Example: the list is [S0] and S0 is labelled "Region". A picked node
                        // whose descendants label is "District" matches nothing, and at i = 0 =
                        // size-1 its children build S1 labelled "District". Later, another S0 node
                        // with the same descendants label finds S1 at i = 1 and refills it in
                        // place instead of adding a level.
                        if (!spinnerHierarchyList.isEmpty()) {
                            for (int i = 0; i < spinnerHierarchyList.size(); i++) {
                                final HierarchySpinner next = spinnerHierarchyList.get(i);
                                if (hierarchySelected.getDescendantsLabel() != null && hierarchySelected.getDescendantsLabel().equals(next.getLabel())) {
                                    UpdateNextLevel(next, hierarchySelected.getDescendants());
                                    break;
                                } else if (i == spinnerHierarchyList.size() - 1) {
                                    // A leaf pick drops every level below this spinner.
                                    if (hierarchySelected.getDescendants() != null && !hierarchySelected.getDescendants().isEmpty()) {
                                        buildNextLevel(hierarchySelected.getDescendants());
                                    } else {
                                        removeNextLevel(spinner);
                                    }

                                    break;
                                }
                            }
                        }

                    }
                    // Runs after every pick, the placeholder included.
                    checkNumberOfHierarchySpinner();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            /********************************ADICIIONAR OS COMPONENTES**********************************/
            parentLayout.addView(txtLabel);
            // The spinner joins the list only after it is added to the layout, and its listener
            // reads the list only when a pick happens.
            parentLayout.addView(spinner);
            spinnerHierarchyList.add(spinner);
        }
    }

    /**
     * Constroi os Spinners para os filhos se houver
     */
    private void buildNextLevel(final List<Descendant> descendants) {

        // Appends one level for the given children below all existing spinners. It never reuses a
        // level, so the label-match loop in the listeners decides whether this or UpdateNextLevel
        // runs.
        final LinearLayout parentLayout = (LinearLayout) findViewById(R.id.hierarchy_section);

        // Null or empty children add nothing.
        if (descendants == null || descendants.isEmpty()) {
            return;
        }
        final List<HierarchyString> optionsList = new ArrayList<>();
        optionsList.add(new HierarchyString("Selecione uma opção", null));

        String label = "";

        for (Descendant child : descendants) {
            String nomeInstAmigVerb = child.getName();
            optionsList.add(new HierarchyString(nomeInstAmigVerb, child));
            label = child.getLabel();
        }
        TextView txtLabel = new TextView(getApplicationContext());
        txtLabel.setTextSize(16);
        txtLabel.setTextColor(Color.WHITE);
        txtLabel.setText(label);


        final HierarchySpinner spinner = new HierarchySpinner(getApplicationContext());
        spinner.setBackgroundColor(Color.WHITE);
        spinner.setLabel(label);
        // The node list is kept on the spinner as well; checkNumberOfHierarchySpinner reads it
        // from the first level.
        spinner.setDescendantList(descendants);
        spinner.setTag(txtLabel);

        setSpinnerStyle(spinner);

        HierarchyAdapter adapter = new HierarchyAdapter(getApplicationContext(),
                optionsList);
        adapter.setDropDownViewResource(R.layout.hierarchy_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView selectedText = (TextView) view;
                selectedText.setTextColor(Color.BLACK);

                HierarchyString selectedItem = optionsList.get(position);
                // The chosen values go back to those of the levels above before this pick's own.
                if (selectedText.getText().toString().equals("Selecione uma opção")) {
                    removeNextLevel(spinner);
                }
                resetChoice(spinner);

                Descendant hierarchySelected = selectedItem.getDescendant();
                if (hierarchySelected != null) {
                    if (hierarchySelected.getDomain() != null && !hierarchySelected.getDomain().isEmpty()) {
                        servername = hierarchySelected.getName();
                        domainname = hierarchySelected.getDomain();
                    }

                    if (hierarchySelected.getSigla() != null && !hierarchySelected.getSigla().toString().isEmpty()) {
                        customersigla = hierarchySelected.getSigla().toString();
                        customername = hierarchySelected.getName();
                    }
                    if (!spinnerHierarchyList.isEmpty()) {
                        for (int i = 0; i < spinnerHierarchyList.size(); i++) {
                            final HierarchySpinner next = spinnerHierarchyList.get(i);
                            if (hierarchySelected.getDescendantsLabel() != null && hierarchySelected.getDescendantsLabel().equals(next.getLabel())) {
                                UpdateNextLevel(next, hierarchySelected.getDescendants());
                                break;
                            } else if (i == spinnerHierarchyList.size() - 1) {
                                if (hierarchySelected.getDescendants() != null && !hierarchySelected.getDescendants().isEmpty()) {
                                    buildNextLevel(hierarchySelected.getDescendants());
                                } else {
                                    removeNextLevel(spinner);
                                }

                                break;
                            }
                        }
                    }
                }

                checkNumberOfHierarchySpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        /********************************ADICIIONAR OS COMPONENTES**********************************/
        parentLayout.addView(txtLabel);
        parentLayout.addView(spinner);
        // The new level goes last in the list, matching its place at the bottom of the section.
        spinnerHierarchyList.add(spinner);

    }

    /**
     * Atualiza o proximo nivel, trocando a lista de Items para os filhos do nivel Actual
     */
    private void UpdateNextLevel(final HierarchySpinner currentHierarchy, final List<Descendant> descendants) {
        // Refills an existing spinner in place: its items, node list and label text change. Its
        // spinner label stays the same, since it already equals the descendants label that led
        // here. Null or empty children return early and leave the old items.
        if (descendants == null || descendants.isEmpty()) {
            return;
        }

        final List<HierarchyString> optionsList = new ArrayList<>();
        optionsList.add(new HierarchyString("Selecione uma opção", null));
        String label = "";
        for (Descendant child : descendants) {
            String nomeInstAmigVerb = child.getName();
            optionsList.add(new HierarchyString(nomeInstAmigVerb, child));
            label = child.getLabel();
        }
        // The tag's TextView is edited in place, and setting it back as the tag keeps the same
        // object.
        TextView txtLabel = (TextView) currentHierarchy.getTag();
        txtLabel.setText(label);
        currentHierarchy.setDescendantList(descendants);
        currentHierarchy.setTag(txtLabel);

        HierarchyAdapter adapter = new HierarchyAdapter(getApplicationContext(),
                optionsList);
        adapter.setDropDownViewResource(R.layout.hierarchy_spinner_dropdown_item);
        currentHierarchy.setAdapter(adapter);

        // A new listener replaces the old one so that positions index this new optionsList; the
        // old closure still holds the previous items.
        currentHierarchy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView selectedText = (TextView) view;
                selectedText.setTextColor(Color.BLACK);
                HierarchyString selectedItem = optionsList.get(position);

                if (selectedText.getText().toString().equals("Selecione uma opção")) {
                    removeNextLevel(currentHierarchy);
                }
                resetChoice(currentHierarchy);
                Descendant hierarchySelected = selectedItem.getDescendant();
                if (hierarchySelected != null) {
                    if (hierarchySelected.getDomain() != null && !hierarchySelected.getDomain().isEmpty()) {
                        servername = hierarchySelected.getName();
                        domainname = hierarchySelected.getDomain();
                    }

                    if (hierarchySelected.getSigla() != null && !hierarchySelected.getSigla().toString().isEmpty()) {
                        customersigla = hierarchySelected.getSigla().toString();
                        customername = hierarchySelected.getName();
                    }
                    if (!spinnerHierarchyList.isEmpty()) {
                        for (int i = 0; i < spinnerHierarchyList.size(); i++) {
                            final HierarchySpinner next = spinnerHierarchyList.get(i);
                            if (hierarchySelected.getDescendantsLabel() != null && hierarchySelected.getDescendantsLabel().equals(next.getLabel())) {
                                UpdateNextLevel(next, hierarchySelected.getDescendants());
                                break;
                            } else if (i == spinnerHierarchyList.size() - 1) {
                                if (hierarchySelected.getDescendants() != null && !hierarchySelected.getDescendants().isEmpty()) {
                                    buildNextLevel(hierarchySelected.getDescendants());
                                } else {
                                    // A leaf pick drops every level below the refilled spinner.
                                    removeNextLevel(currentHierarchy);
                                }

                                break;
                            }
                        }
                    }
                }

                checkNumberOfHierarchySpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Sets the four chosen values to those the picks of the levels above the given spinner give,
     * by the same rules as a pick: none for the first level.
     */
    private void resetChoice(HierarchySpinner level) {
        // Clearing first means that when no level above sets a value, it stays null.
        servername = null;
        domainname = null;
        customername = null;
        customersigla = null;
        // indexOf returns -1 for a spinner not in the list and 0 for the first level, so in both
        // cases the loop runs zero times and all four values stay null. Example: S0's picked node
        // has a domain and S1's has a sigla. For S2 the server values come from S0's node and the
        // customer values from S1's; for S1 only S0's server values are set. The loop runs top
        // down, so deeper levels overwrite shallower ones.
        for (int i = 0; i < spinnerHierarchyList.indexOf(level); i++) {
            // Every adapter here is built from HierarchyString items, and the placeholder yields a
            // null node.
            Descendant above = ((HierarchyString) spinnerHierarchyList.get(i).getSelectedItem()).getDescendant();
            if (above != null && above.getDomain() != null && !above.getDomain().isEmpty()) {
                servername = above.getName();
                domainname = above.getDomain();
            }
            if (above != null && above.getSigla() != null && !above.getSigla().toString().isEmpty()) {
                customersigla = above.getSigla().toString();
                customername = above.getName();
            }
        }
    }

    /**
     * Public and taking a View, the shape of a click handler; it runs the same checks as the
     * automatic path in checkNumberOfHierarchySpinner.
     */
    public void goToConfiguration(View view) {
        openConfigActivity();
    }

    private void openConfigActivity() {
        Log.wtf("DOMAINNAME", domainname);
        Log.wtf("servername", servername);
        Log.wtf("customername", customername);
        Log.wtf("customersigla", customersigla);
        // The checks run in this order and stop at the first failure. A null, empty or
        // whitespace-only value shows a toast and returns without finishing, so the user stays to
        // pick again. Server and domain failures share invalid_server, while customer failures use
        // invalid_customer.
        if (servername == null || servername.trim().isEmpty()) {
            Log.wtf("HierarchyActivity", "escolha invalida servername");
            CustomToastUtils.getInstance().makeToast(App.getAppContext(), getString(R.string.invalid_server), Toast.LENGTH_SHORT);
            return;
        } else if (domainname == null || domainname.trim().isEmpty()) {
            Log.wtf("HierarchyActivity", "escolha invalida domainname");
            CustomToastUtils.getInstance().makeToast(App.getAppContext(), getString(R.string.invalid_server), Toast.LENGTH_SHORT);

            return;
        } else if (customername == null || customername.trim().isEmpty()) {
            Log.wtf("HierarchyActivity", "escolha invalida customername");
            CustomToastUtils.getInstance().makeToast(App.getAppContext(), getString(R.string.invalid_customer), Toast.LENGTH_SHORT);

            return;
        } else if (customersigla == null || customersigla.trim().isEmpty()) {
            Log.wtf("HierarchyActivity", "escolha invalida customersigla");
            CustomToastUtils.getInstance().makeToast(App.getAppContext(), getString(R.string.invalid_customer), Toast.LENGTH_SHORT);


            return;
        }
        Intent i = null;
        boolean notReady = true;
        boolean pressed = false;
        boolean fromMain = false;

        if (getIntent().getExtras() != null) {
            // The launch flags are forwarded; notReady defaults to true when absent.
            notReady = getIntent().getExtras().getBoolean("notReady", true);
            pressed = getIntent().getExtras().getBoolean("pressed", false);
            fromMain = getIntent().getExtras().getBoolean("fromMain", false);
        }
        // Without configExists, ConfigActivity starts with the flags, the service data and the
        // choices. With it, the caller gets the four values under the same keys with RESULT_OK.
        if (!configExists) {
            i = new Intent(HierarchyActivity.this, ConfigActivity.class);
            i.putExtra("notReady", notReady);
            i.putExtra("pressed", pressed);
            i.putExtra("fromMain", fromMain);
            i.putExtra("servicedata", father);
            i.putExtra("servername", servername);
            i.putExtra("domainname", domainname);
            i.putExtra("customername", customername);
            i.putExtra("customersigla", customersigla);
            startActivity(i);
        } else {
            i = new Intent();
            i.putExtra("servername", servername);
            i.putExtra("domainname", domainname);
            i.putExtra("customername", customername);
            i.putExtra("customersigla", customersigla);
            setResult(RESULT_OK, i);
        }

        // Both branches finish this activity, so going back from ConfigActivity does not return
        // here.
        finish();
    }
}
