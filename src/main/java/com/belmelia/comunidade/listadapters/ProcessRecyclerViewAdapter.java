/*
 * Shows a list of form fields as RecyclerView rows and writes what the user enters back into those
 * fields. getItemViewType maps each field's type code to a layout resource, onCreateViewHolder
 * inflates that id, and onBindViewHolder fills the row's widgets from the field's values and
 * applies colours and drawables from the Globals structure config. saveItem reads the widgets back
 * into the field, either when a row detaches or, for every attached row, through saveVisibleData.
 * Camera, gallery and remove taps on photo slots are passed on to the OnProcessClickListener,
 * which must be set through setOnProcessClickListener before any of them has an effect.
 */
package com.belmelia.comunidade.listadapters;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ThumbnailUtils;
import android.text.InputFilter;
import android.text.InputType;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.globals.Config;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.services.ProcessDataFields;
import com.belmelia.comunidade.services.ServiceData;
import com.belmelia.comunidade.utils.ColorUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Extends the raw RecyclerView.Adapter, so every holder is handled as a plain
 * RecyclerView.ViewHolder and widgets are found by id on each bind and save.
 */
public class ProcessRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * Slot indexes into a photo field's value list. The three image views of a type "I" row map to
     * indexes 0, 1 and 2.
     */
    private static final int FIRST_IMAGE = 0;
    private static final int SECOND_IMAGE = 1;
    private static final int THIRD_IMAGE = 2;
    /**
     * The same list object the constructor receives; getData returns it, and the values written by
     * saveItem land in these items.
     */
    private List<ProcessDataFields> data;
    private ServiceData parentdata;
    /**
     * Only used by saveVisibleData to walk the rows that are currently attached.
     */
    private RecyclerView rclView;
    /**
     * Stays null until setOnProcessClickListener is called; until then, photo button taps do
     * nothing.
     */
    private OnProcessClickListener onProcessClickListener;

    public ProcessRecyclerViewAdapter(List<ProcessDataFields> data, ServiceData parentdata, RecyclerView rclView) {
        this.data = data;
        this.parentdata = parentdata;
        this.rclView = rclView;
        // Stable ids come from getItemId, so each field's getId value should be unique within the
        // list.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout resource id returned by getItemViewType, so it can be inflated
        // directly without any further mapping.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Saves the row's widget state into its field before the view can be recycled for another
        // position, so edits in rows that scroll away are kept.
        saveItem(holder);
    }

    /**
     * Fills a row in three steps: the title label, the label colour override, and then the widgets
     * for the field's type code. Types with no case here, such as "P", only get a title.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewholder, int position) {
        final ProcessDataFields fld = getItem(position);
        TextView txtTitle = viewholder.itemView.findViewById(R.id.layout_title);
        boolean isMandatory = fld.isMandatory();
        // Mandatory fields get a trailing asterisk, so a title "Name" is shown as "Name*".
        txtTitle.setText(isMandatory ? fld.getTitle() + "*" : fld.getTitle());
        ColorUtils.setLabelColor(txtTitle, parentdata, "pedidos");

        Config labelColor;
        // With no structure loaded, labelColor is null and no colour override is applied.
        if (Globals.getStructure() != null) {
            labelColor = Globals.getStructure().getConfig("pedidos.datalabel");
        }else{
            labelColor = null;
        }

        // A value of 0 means no override colour. The option buttons below test for this, so a
        // parsed colour whose int value is 0 would also count as no override.
        int listChtColor = 0;
        if (labelColor != null && !labelColor.isDefault()) {
            String colorValue = labelColor.getColorValue();
            if(colorValue != null){
                try {
                    listChtColor = Color.parseColor(colorValue.trim());
                    txtTitle.setTextColor(listChtColor);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }



        txtTitle.setSingleLine(false);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Keeps the current typeface and asks for the bold style on it.
        txtTitle.setTypeface(txtTitle.getTypeface(), Typeface.DEFAULT_BOLD.getStyle());

        // Each case expects the ids found in the layout that getItemViewType picked for the same
        // type code.
        switch (fld.getType()) {

            case "I":
                ImageView imgPhoto1 = viewholder.itemView.findViewById(R.id.img_photo_1);
                ImageView imgCamera1 = viewholder.itemView.findViewById(R.id.img_camera_1);
                ImageView imggallery1 = viewholder.itemView.findViewById(R.id.img_gallery_1);
                ImageView imgRemove1 = viewholder.itemView.findViewById(R.id.img_remove_1);
                // Each slot's remove callback receives a pair of slot indexes: (0,1), (1,2) and
                // (2,0) for the three slots.
                setOnClickImageView(imgCamera1, imggallery1, imgRemove1, fld, FIRST_IMAGE, SECOND_IMAGE);

                ImageView imgPhoto2 = viewholder.itemView.findViewById(R.id.img_photo_2);
                ImageView imgCamera2 = viewholder.itemView.findViewById(R.id.img_camera_2);
                ImageView imggalery2 = viewholder.itemView.findViewById(R.id.img_gallery_2);
                ImageView imgRemove2 = viewholder.itemView.findViewById(R.id.img_remove_2);
                setOnClickImageView(imgCamera2, imggalery2, imgRemove2, fld, SECOND_IMAGE, THIRD_IMAGE);

                ImageView imgPhoto3 = viewholder.itemView.findViewById(R.id.img_photo_3);
                ImageView imgCamera3 = viewholder.itemView.findViewById(R.id.img_camera_3);
                ImageView imggalery3 = viewholder.itemView.findViewById(R.id.img_gallery_3);
                ImageView imgRemove3 = viewholder.itemView.findViewById(R.id.img_remove_3);
                setOnClickImageView(imgCamera3, imggalery3, imgRemove3, fld, THIRD_IMAGE, FIRST_IMAGE);

                // All twelve views start hidden, and only the slots chosen below are made visible
                // again, so a recycled row shows no stale slot.
                resetImageVisibility(imgPhoto1, imgCamera1, imggallery1, imgRemove1,
                        imgPhoto2, imgCamera2, imggalery2, imgRemove2,
                        imgPhoto3, imgCamera3, imggalery3, imgRemove3);

                // Slots are shown as a chain: a slot appears only when every earlier slot holds a
                // non-empty path. With paths ["a", "b"] on a repeatable field, slots 1 and 2 show
                // thumbnails and slot 3 shows the camera and gallery buttons.
                List<String> photos = fld.getValues();
                if (photos.size() >= 1 && photos.get(FIRST_IMAGE) != null && !photos.get(FIRST_IMAGE).isEmpty()) {
                    ImagesVisibility(imgPhoto1, imgCamera1, imggallery1, imgRemove1, true);
                    updateMainPhoto(imgPhoto1, photos.get(FIRST_IMAGE), true);


                    if (photos.size() >= 2 && photos.get(SECOND_IMAGE) != null && !photos.get(SECOND_IMAGE).isEmpty()) {
                        ImagesVisibility(imgPhoto2, imgCamera2, imggalery2, imgRemove2, true);
                        updateMainPhoto(imgPhoto2, photos.get(SECOND_IMAGE), true);

                        if (photos.size() >= 3 && photos.get(THIRD_IMAGE) != null && !photos.get(THIRD_IMAGE).isEmpty()) {
                            ImagesVisibility(imgPhoto3, imgCamera3, imggalery3, imgRemove3, true);
                            updateMainPhoto(imgPhoto3, photos.get(THIRD_IMAGE), true);

                        } else {
                            // On a field that is not repeatable, the next empty slot stays hidden,
                            // so only the filled slots are shown.
                            if(fld.isRepeatable()){
                                ImagesVisibility(imgPhoto3, imgCamera3, imggalery3, imgRemove3, false);
                                updateMainPhoto(imgPhoto3, null, false);
                            }
                        }

                    } else {
                        if(fld.isRepeatable()){
                            ImagesVisibility(imgPhoto2, imgCamera2, imggalery2, imgRemove2, false);
                            updateMainPhoto(imgPhoto2, null, false);
                        }
                    }

                } else {
                    // When the first value is missing or empty, slot 1 is always offered for
                    // capture, whether or not the field is repeatable, and slots 2 and 3 stay
                    // hidden.
                    ImagesVisibility(imgPhoto1, imgCamera1, imggallery1, imgRemove1, false);
                    updateMainPhoto(imgPhoto1, null, false);
                }

                break;

            case "M":
            case "O":

                // Buttons are rebuilt from scratch on each bind, so children left over from a
                // previous binding of the recycled view are removed first.
                LinearLayout linearLayout = viewholder.itemView.findViewById(R.id.lnrOptions);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                if (linearLayout.getChildCount() > 0) {
                    linearLayout.removeAllViews();
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;

                // "H" lays options out in rows of up to three. Any other orientation stacks one
                // option per line.
                if (fld.getOrientation().equals("H")) {

                    // With COLUMN = 3 and seven options, the rows hold 3, 3 and 1 buttons.
                    final int COLUMN = 3;
                    int counter = 0;
                    LinearLayout linearLayout1 = new LinearLayout(viewholder.itemView.getContext(), null);
                    RadioGroup radioGroup;
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout1.setGravity(Gravity.START);
                    // A checkbox row container and a RadioGroup row container are both added up
                    // front. Only the one that matches the field type gets buttons; the other
                    // stays empty.
                    linearLayout.addView(linearLayout1, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    radioGroup = new RadioGroup(viewholder.itemView.getContext(), null);
                    radioGroup.setOrientation(LinearLayout.HORIZONTAL);
                    radioGroup.setGravity(Gravity.START);
                    linearLayout.addView(radioGroup, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    for (int i = 0; i < fld.getOptions().size(); i++) {
                        final String optvalue = fld.getOptions().get(i).trim();
                        View btn;
                        // Any type other than "O" (here only "M") builds checkboxes, and "O"
                        // builds radio buttons.
                        if (!"O".equals(fld.getType())) {
                            btn = new AppCompatCheckBox(viewholder.itemView.getContext(), null);
                            final AppCompatCheckBox chk = (AppCompatCheckBox) btn;
                            chk.setButtonDrawable(R.drawable.checkbox);
                            // Padding is in raw pixels, not dp.
                            btn.setPadding(25, 5, 15, 15);
                            chk.setText(optvalue);
                            ColorUtils.setLabelColor(chk, parentdata, "pedidos");

                            if (listChtColor != 0) {
                                chk.setTextColor(listChtColor);
                            }


                            // The box is checked when any stored value equals the trimmed option
                            // text. The loop stops at the first match, so a later mismatch cannot
                            // uncheck it.
                            List<String> values = fld.getValues();
                            for (String currvalue : values) {
                                if (currvalue.equals(optvalue)) {
                                    chk.setChecked(true);
                                    break;
                                } else {
                                    chk.setChecked(false);
                                }
                            }
                            // Called after the default drawable is set, so a configured
                            // checked/unchecked pair, when present, replaces it.
                            setBtnButton(btn);
                            // Registers the button with the field so the field's checkView can
                            // work with it when an option is tapped.
                            fld.addView(btn);

                            // Reports the button's new checked state and the trimmed option text
                            // to fld.checkView; the last argument tells it whether the field is
                            // single-choice ("O").
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    boolean checked;
                                    if ("O".equals(fld.getType())) {
                                        checked = ((RadioButton) v).isChecked();
                                    } else {
                                        checked = ((CheckBox) v).isChecked();
                                    }
                                    fld.checkView(v, optvalue, checked, "O".equals(fld.getType()));
                                }
                            });

                            linearLayout1.addView(btn, params);
                            counter++;
                            // Starts a new row only after a full row and when more options remain,
                            // so six options give exactly two rows and no empty trailing row.
                            if (counter >= COLUMN) {
                                if (i < fld.getOptions().size() - 1) {
                                    linearLayout1 = new LinearLayout(viewholder.itemView.getContext(), null);
                                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                                    linearLayout.addView(linearLayout1, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                }
                                counter = 0;
                            }
                        } else {
                            // Radio buttons in the same RadioGroup are mutually exclusive, so in
                            // this layout single selection holds only within one row.
                            btn = new AppCompatRadioButton(viewholder.itemView.getContext(), null, R.attr.lightRadioButtonStyle);
                            final AppCompatRadioButton rdBtn = (AppCompatRadioButton) btn;
                            rdBtn.setButtonDrawable(R.drawable.radio);
                            btn.setPadding(25, 5, 15, 15);
                            rdBtn.setText(optvalue);
                            ColorUtils.setLabelColor(rdBtn, parentdata, "pedidos");
                            if (listChtColor != 0) {
                                rdBtn.setTextColor(listChtColor);
                            }
                            // A radio button is checked when the field's single value equals the
                            // option text; fld.getValue() is dereferenced here, so it has to be
                            // non-null for "O" fields.
                            if (fld.getValue().equals(optvalue)) {
                                rdBtn.setChecked(true);
                            } else {
                                rdBtn.setChecked(false);
                            }
                            setBtnButton(btn);
                            fld.addView(btn);

                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    boolean checked;
                                    if ("O".equals(fld.getType())) {
                                        checked = ((RadioButton) v).isChecked();
                                    } else {
                                        checked = ((CheckBox) v).isChecked();
                                    }
                                    fld.checkView(v, optvalue, checked, "O".equals(fld.getType()));
                                }
                            });
                            radioGroup.addView(btn, params);
                            counter++;
                            if (counter >= COLUMN) {
                                if (i < fld.getOptions().size() - 1) {
                                    radioGroup = new RadioGroup(viewholder.itemView.getContext(), null);
                                    radioGroup.setOrientation(LinearLayout.HORIZONTAL);
                                    linearLayout.addView(radioGroup, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                }
                                counter = 0;
                            }
                        }
                    }
                } else {
                    // The vertical layout puts every button directly inside lnrOptions, with no
                    // RadioGroup; saveItem handles these direct children separately.
                    for (int i = 0; i < fld.getOptions().size(); i++) {
                        View btn;
                        final String optvalue = fld.getOptions().get(i).trim();
                        if (!"O".equals(fld.getType())) {
                            btn = new AppCompatCheckBox(viewholder.itemView.getContext(), null);
                            final AppCompatCheckBox chk = (AppCompatCheckBox) btn;
                            chk.setButtonDrawable(R.drawable.checkbox);
                            btn.setPadding(25, 5, 15, 15);

                            chk.setText(optvalue);
                            ColorUtils.setLabelColor(chk, parentdata, "pedidos");
                            if (listChtColor != 0) {
                                chk.setTextColor(listChtColor);
                            }

                            List<String> values = fld.getValues();
                            for (String currvalue : values) {
                                if (currvalue.equals(optvalue)) {
                                    chk.setChecked(true);
                                    break;
                                } else {
                                    chk.setChecked(false);
                                }
                            }
                        } else {
                            btn = new AppCompatRadioButton(viewholder.itemView.getContext(), null, R.attr.lightRadioButtonStyle);
                            final AppCompatRadioButton rdBtn = (AppCompatRadioButton) btn;
                            rdBtn.setButtonDrawable(R.drawable.radio);
                            btn.setPadding(25, 5, 15, 15);
                            rdBtn.setText(optvalue);
                            ColorUtils.setLabelColor(rdBtn, parentdata, "pedidos");
                            if (listChtColor != 0) {
                                rdBtn.setTextColor(listChtColor);
                            }

                            if (fld.getValue().equals(optvalue)) {
                                rdBtn.setChecked(true);
                            } else {
                                rdBtn.setChecked(false);
                            }
                        }
                        setBtnButton(btn);
                        fld.addView(btn);

                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean checked;
                                if ("O".equals(fld.getType())) {
                                    checked = ((RadioButton) v).isChecked();
                                } else {
                                    checked = ((CheckBox) v).isChecked();
                                }
                                fld.checkView(v, optvalue, checked, "O".equals(fld.getType()));
                            }
                        });

                        // Each button is added as a full-width, centred child of the option
                        // container.
                        linearLayout.addView(btn, params);
                    }
                }
                break;

            case "D":
            case "H":
                // "D" and "H" share one layout; the id txt_text is read back as plain text by
                // saveItem.
                TextView txtDateTime = viewholder.itemView.findViewById(R.id.txt_text);
                txtDateTime.setBackgroundResource(R.drawable.backtext);
                if (fld.getLength() != null){
                    // A positive length becomes the character limit; zero or negative gives 255; a
                    // null length leaves the view's current filters unchanged.
                    txtDateTime.setFilters(new InputFilter[] {new InputFilter.LengthFilter(fld.getLength() > 0 ? fld.getLength() : 255)});
                }

                if (fld.getType().equals("D")) {
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                    // TYPE_NULL stops the soft keyboard, so the value can only change through the
                    // picker dialog opened by a tap.
                    txtDateTime.setInputType(InputType.TYPE_NULL);
                    txtDateTime.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View view) {
                            String strDate = ((TextView) view).getText().toString();
                            final Calendar calendar = Calendar.getInstance();
                            // The picker opens on the date already in the field; if the field is
                            // empty or the text does not parse, the Calendar keeps the current
                            // date.
                            if (strDate.trim().length() > 0) {
                                try {
                                    calendar.setTime(dateFormat.parse(strDate));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            int currentYear = calendar.get(Calendar.YEAR);
                            int currentMonth = calendar.get(Calendar.MONTH);
                            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

                            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                                    Calendar cal = Calendar.getInstance();
                                    // The picker's month is zero-based, as Calendar.set expects.
                                    // Day 5 with month index 2 is formatted as "05-03-" followed
                                    // by the four-digit year.
                                    cal.set(year, month, dayOfMonth);
                                    ((TextView) view).setText(dateFormat.format(cal.getTime()));
                                    // The text view and the field get the same formatted string,
                                    // so saveItem later reads back the same value.
                                    fld.setValue(dateFormat.format(cal.getTime()));
                                }
                            };
                            new DatePickerDialog(viewholder.itemView.getContext(), dateListener, currentYear, currentMonth, currentDay).show();
                        }
                    });
                }

                if (fld.getType().equals("H")) {
                    txtDateTime.setInputType(InputType.TYPE_NULL);
                    txtDateTime.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View view) {
                            TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
                                    // Two-digit, 24-hour text: hour 9 and minute 5 give "09:05".
                                    String selectedTime = String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute);
                                    ((TextView) view).setText(selectedTime);
                                    fld.setValue(selectedTime);
                                }
                            };
                            Calendar calendar = Calendar.getInstance();
                            String strCurrTime = ((TextView) view).getText().toString();
                            // The "HH:mm" pattern sets only the hour and minute that are read
                            // below; the date part of the parsed time is ignored.
                            final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                            if (strCurrTime.trim().length() > 0) {
                                try {
                                    calendar.setTime(dateFormat.parse(strCurrTime));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                            int present_hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int present_min = calendar.get(Calendar.MINUTE);
                            TimePickerDialog timePickerDialog = new TimePickerDialog(viewholder.itemView.getContext(),
                                    timeListener, present_hour, present_min, true);
                            timePickerDialog.setTitle("Select Time");
                            timePickerDialog.show();
                        }
                    });
                }

                // A null value is shown as empty text, so a recycled view does not keep text from
                // another field.
                if (fld.getValue() != null) {
                    txtDateTime.setText(fld.getValue());
                } else {
                    txtDateTime.setText("");
                }

                txtDateTime.setPadding(15, 20, 15, 20);
                txtDateTime.setTextSize(16);

                break;

            case "T":
            case "S":
            case "N":
                // Text, simple and numeric fields share this binding; their layouts differ only by
                // resource, chosen in getItemViewType.
                EditText editText = viewholder.itemView.findViewById(R.id.txt_text);
                editText.setBackgroundResource(R.drawable.backtext);
                if (fld.getLength() != null){
                    editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(fld.getLength() > 0 ? fld.getLength() : 255)});
                }

                // The field's iseTitle() flag decides single-line versus multi-line input.
                editText.setSingleLine(fld.iseTitle());

                editText.setPadding(15, 20, 15, 20);
                editText.setTextSize(16);
                // Empty and null values both clear the box, so text from a previously bound field
                // is never left in a recycled view.
                if (fld.getValue() != null && !fld.getValue().isEmpty()) {
                    editText.setText(fld.getValue());
                }else{
                    editText.setText("");
                }
                break;

            case "V":
                // "V" rows only show the title; the first row gets less top padding (10 px instead
                // of 20).
                if (position == 0) {
                    txtTitle.setPadding(0, 10, 15, 20);
                    txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }else{
                    txtTitle.setPadding(0, 20, 15, 20);
                    txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // Backs the stable ids enabled in the constructor.
        return data.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned is a layout resource id, which onCreateViewHolder inflates as is.
        switch (getItem(position).getType()) {
            case "N":
                return R.layout.adapter_process_text_numeric;
            case "S":
                return R.layout.adapter_process_text_simple;
            case "T":
                return R.layout.adapter_process_text_block;
            case "D":
            case "H":
                return R.layout.adapter_process_datetime;
            case "M":
            case "O":
                return R.layout.adapter_process_options;
            case "I":
                return R.layout.adapter_process_photo;
            case "V":
                return R.layout.adapter_process_visual;
            // "P" gets its own layout, but onBindViewHolder has no case for it, so only the title
            // is filled.
            case "P":
                return R.layout.adapter_process_programmable;
            // Any unknown type code falls back to the empty layout; onBindViewHolder still sets
            // its title, so that layout needs a layout_title view.
            default:
                return R.layout.adapter_process_empty;
        }
    }

    /**
     * Saves only the rows that are attached now; rows that have scrolled away were already saved
     * by onViewDetachedFromWindow.
     */
    public void saveVisibleData(){
        for (int i = 0; i < rclView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = rclView.getChildViewHolder(rclView.getChildAt(i));
            saveItem(holder);
        }
    }

    /**
     * Copies one row's widget state back into the field at the holder's current adapter position;
     * types other than text, date/time and options are not written back.
     */
    private void saveItem(RecyclerView.ViewHolder viewholder){
        ProcessDataFields fld = getItem(viewholder.getAdapterPosition());

        String values;
        switch (fld.getType()) {
            case "N":
            case "T":
            case "S":
                EditText editText = viewholder.itemView.findViewById(R.id.txt_text);
                // The full text is stored without trimming or type conversion, so numeric fields
                // also store a string.
                values = editText.getText().toString();
                fld.setValue(values);
                break;
            case "D":
            case "H":
                TextView txtDateTime = viewholder.itemView.findViewById(R.id.txt_text);
                fld.setValue(txtDateTime.getText().toString());
                break;
            case "M":
            case "O":
                LinearLayout linearLayout = viewholder.itemView.findViewById(R.id.lnrOptions);
                List<String> optValues = new ArrayList<>();

                // Walks the option container built in onBindViewHolder: row containers from the
                // "H" layout, or buttons added directly by the vertical layout.
                for (int j = 0; j < linearLayout.getChildCount(); j++) {
                    // For "M", a RadioGroup child also counts as a LinearLayout; the one added in
                    // onBindViewHolder has no children, so the inner loop skips it.
                    if (fld.getType().equals("M")) {
                        if (linearLayout.getChildAt(j) instanceof LinearLayout) {
                            LinearLayout linearLayout1 = (LinearLayout) linearLayout.getChildAt(j);
                            for (int t = 0; t < linearLayout1.getChildCount(); t++) {
                                CheckBox checkBox = (CheckBox) linearLayout1.getChildAt(t);
                                if (checkBox.isChecked()) {
                                    optValues.add(checkBox.getText().toString());
                                }
                            }
                        } else if (linearLayout.getChildAt(j) instanceof CheckBox) {
                            CheckBox checkBox = (CheckBox) linearLayout.getChildAt(j);
                            if (checkBox.isChecked()) optValues.add(checkBox.getText().toString());
                        }
                    } else {
                        // For "O", row containers that are plain LinearLayouts are neither
                        // RadioGroup nor RadioButton and are skipped.
                        if (linearLayout.getChildAt(j) instanceof RadioGroup) {
                            RadioGroup radioGroup = (RadioGroup) linearLayout.getChildAt(j);
                            for (int t = 0; t < radioGroup.getChildCount(); t++) {
                                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(t);
                                if (radioButton.isChecked()) {
                                    optValues.add(radioButton.getText().toString());
                                }
                            }
                        } else if (linearLayout.getChildAt(j) instanceof RadioButton) {
                            RadioButton radioButton = (RadioButton) linearLayout.getChildAt(j);
                            if (radioButton.isChecked()) optValues.add(radioButton.getText().toString());
                        }
                    }
                }
                // The checked option texts are stored as a list, in on-screen order. With two of
                // three boxes checked, for example, the list holds those two texts.
                fld.setValue(optValues);
                break;
        }
    }
    public List<ProcessDataFields> getData(){
        return data;
    }

    /**
     * Hides every view passed in; called before choosing which photo slots to show.
     */
    private void resetImageVisibility(ImageView... images){
        for (ImageView image : images) {
            image.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the slot visible and shows either the remove button (photo present) or the camera and
     * gallery buttons (no photo), never both.
     */
    private void ImagesVisibility(ImageView photo, ImageView camera, ImageView gallery, ImageView remove, boolean hasPhoto){
        photo.setVisibility(View.VISIBLE);
        remove.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
        camera.setVisibility(!hasPhoto ? View.VISIBLE : View.GONE);
        gallery.setVisibility(hasPhoto ? View.GONE : View.VISIBLE);
    }

    /**
     * Replaces the button's drawable only when both the checked and the unchecked config entries
     * exist, have a file and are not default; otherwise the drawable set before this call stays.
     */
    private void setBtnButton(View btn){
        Config config = null;
        Config config2 = null;
        if (Globals.getStructure() != null){
            // Radio buttons read the "pedidos.radio*" keys; every other button reads the
            // "pedidos.check*" keys.
            config = Globals.getStructure().getConfig(btn instanceof AppCompatRadioButton ? "pedidos.radioch" : "pedidos.checkch");
        }
        if (Globals.getStructure() != null){
            config2 = Globals.getStructure().getConfig(btn instanceof AppCompatRadioButton ? "pedidos.radioun" : "pedidos.checkun");
        }

        if ((config != null) && (config.getFile() != null) && (!config.isDefault())
                && (config2 != null) && (config2.getFile() != null) && (!config2.isDefault())) {
            // Both images are asked for at 15 by 15, as passed to getDrawable.
            Drawable drawableChecked = config.getFile().getDrawable(15, 15);
            Drawable drawableUnchecked = config2.getFile().getDrawable(15, 15);

            StateListDrawable states = new StateListDrawable();
            // The checked state is added first because StateListDrawable uses the first matching
            // entry, and WILD_CARD matches every state.
            states.addState(new int[] {android.R.attr.state_checked}, drawableChecked);
            states.addState(StateSet.WILD_CARD, drawableUnchecked);

            if (btn instanceof AppCompatRadioButton){
                ((AppCompatRadioButton)btn).setButtonDrawable(states);
            }else{
                ((AppCompatCheckBox)btn).setButtonDrawable(states);
            }
        }
    }

    /**
     * Shows a thumbnail of the photo at the given path,
     * or clears the image when there is no photo
     */

    private void updateMainPhoto(ImageView imgPhoto, String path, boolean flag) {

        // set the main photo if we have a valid file
        Bitmap bmp;
        // Any failure while decoding or scaling is logged and leaves the view empty instead of
        // showing an old image.
        try {
            if (flag) {
                // The decoded file is scaled and cropped to 85 by 85 pixels before it is shown.
                bmp = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), 85, 85);
                imgPhoto.setImageBitmap(bmp);
            } else {
                bmp = null;
                imgPhoto.setImageBitmap(bmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bmp = null;
            imgPhoto.setImageBitmap(bmp);
        }
    }


    /**
     * Plain index lookup, so a position outside the list throws IndexOutOfBoundsException.
     */
    private ProcessDataFields getItem(int position) {
        return data.get(position);
    }

    /**
     * Uses List.indexOf, so it depends on the item's equals method and returns -1 when the item is
     * absent.
     */
    public int getItemPosition(ProcessDataFields item){
        return data.indexOf(item);
    }

    /**
     * set the click listeners of the camera, gallery and remove buttons of a photo slot
     */

    private void setOnClickImageView(ImageView imgCamera, ImageView imgGallery, ImageView imgRemove, final ProcessDataFields processDataFields, final int oldPhotoPosition, final int newPhotoPosition){
        // Each listener checks for a listener object at tap time, so a listener set after binding
        // still receives later taps.
        imgCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onProcessClickListener != null){
                    // Camera and gallery report only the tapped slot index.
                    onProcessClickListener.onOpenCamera(processDataFields, oldPhotoPosition);
                }
            }
        });
        imgGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onProcessClickListener != null){
                    onProcessClickListener.onOpenGallery(processDataFields, oldPhotoPosition);
                }
            }
        });
        imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onProcessClickListener != null){
                    // Remove reports the tapped slot together with the paired slot index fixed in
                    // onBindViewHolder.
                    onProcessClickListener.onRemove(processDataFields, oldPhotoPosition, newPhotoPosition);
                }
            }
        });
    }
    /**
     * Holds no view references; widgets are found with findViewById on every bind and save.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Implemented by the screen that handles photo capture, gallery picks and removal for type "I"
     * fields; position values are slot indexes 0 to 2.
     */
    public interface OnProcessClickListener {
        void onOpenCamera(ProcessDataFields processDataFields, int position);
        void onOpenGallery(ProcessDataFields processDataFields, int position);
        void onRemove(ProcessDataFields processDataFields, int oldPosition, int newPosition);
    }
    /**
     * Replaces any earlier listener; passing null turns photo button taps off.
     */
    public void setOnProcessClickListener (OnProcessClickListener onProcessClickListener){
        this.onProcessClickListener = onProcessClickListener;
    }
}
