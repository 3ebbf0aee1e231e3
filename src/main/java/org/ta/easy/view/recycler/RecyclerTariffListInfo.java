/*
 * Adapter that lists taxi tariffs by position, showing each tariff's name, HTML price, picture and
 * a highlight for the tariff car currently chosen in the order. Positions are keys into the name
 * and car-type maps. The car type turned into a string is the key into the price map, and the
 * image, note and description lists are read by the same position. Pictures come first from a
 * bundled drawable, then from a file cached under the app's external Files folder, and last from
 * the taxi service's server, in which case the download is stored to that folder. Tapping the info
 * icon opens a details dialog, while tapping the row reports the car type to the click listener
 * and redraws the old and new selected rows.
 */
package org.ta.easy.view.recycler;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.ta.easy.R;
import org.ta.easy.activity.order_activity.orderConfirm.FPresenterOrderConfirm;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.UIUtil;

public class RecyclerTariffListInfo extends RecyclerView.Adapter<RecyclerTariffListInfo.ViewHolder> {

	/**
	 * Position to tariff name; its size is the item count, so keys are expected to run from 0 up
	 * to size minus one.
	 */
	HashMap<Integer, String> mTarifName;
	/**
	 * Position to car type; this initial empty map is replaced by the constructor argument.
	 */
	HashMap<Integer, Integer> mTarifCartype = new HashMap<>();
    ArrayList<Integer> tariff_image = new ArrayList<>();
	HashMap<Integer, Double> proporse_list = new HashMap<>();
	/**
	 * Car type as a decimal string to an HTML price. It may be null, and an empty map means prices
	 * are not there yet, which keeps each row's spinner visible.
	 */
	HashMap<String, String> pre_tarrifs_price;
	int item = 0;
	int pos = 0;
	boolean IsFirst = true;
	private final LayoutInflater mInflater;
	private RecyclerTariffListInfo.ItemClickListener mClickListener;
    ArrayList<String> img_list;
    ArrayList<String> note_list;
    ArrayList<String> description_list;
	ArrayList<Bitmap> bitmap_list = new ArrayList<>();
	Activity activity;
	private final Context ctx;
	/**
	 * Position of the row last drawn as selected; a row click rebinds it so its highlight is
	 * redrawn.
	 */
	int last_item = 0;
	FPresenterOrderConfirm presenter;
	/**
	 * One progress bar shared by all rows, hidden when a picture load ends in any of the handled
	 * ways.
	 */
	ProgressBar progressBar;
	/**
	 * Keeps the given maps and lists as they are passed, without copying, so later changes to them
	 * show after a notify call.
	 */
	public RecyclerTariffListInfo(Context context, HashMap<Integer, String> mTarifName, HashMap<Integer, Integer> mTarifCartype,
                                  HashMap<String, String> pre_tarrifs_price, HashMap<Integer, Double> proporse_list, Activity activity,
                                  ArrayList<String> img_list, ArrayList<String> note_list, ArrayList<String> description_list, ProgressBar progressBar) {

        this.mInflater = LayoutInflater.from(context);
		 this.mTarifName = mTarifName;
         this.pre_tarrifs_price = pre_tarrifs_price;
		 this.mTarifCartype = mTarifCartype;
		 this.proporse_list = proporse_list;
		 this.activity = activity;
		 this.img_list = img_list;
		this.progressBar = progressBar;
         this.note_list = note_list;
         this.description_list = description_list;
		 last_item = 0;
		 ctx = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row view itself; the parent is
		// passed only so the row layout's params apply.
		View view = mInflater.inflate(R.layout.item_tarif_list_info, parent, false);
		return new ViewHolder(view);
	}

    /**
     * Writes the downloaded bitmap as PNG into the cache file for the given name and, when img is
     * non-null, shows that file in it. PNG is lossless, so the quality of 90 is ignored. If
     * writing fails, the error is logged and the posted load of the missing file falls back to the
     * default drawable.
     */
    private void storeImage(String name ,Bitmap image, ImageView img) {
        File pictureFile = getOutputMediaFile(name, img);
        if (pictureFile == null) {
            Log.d("ActionBottomDialog",
                    "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d("ActionBottomDialog", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("ActionBottomDialog", "Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Resolves name inside the app's Files folder under external storage, and returns null if the
     * resolved path leaves that folder. When img is non-null it also posts a load of the file to
     * the current thread's looper, and that runnable can only run after the current call chain, so
     * after storeImage has written the file.
     */
    private File getOutputMediaFile(String name, ImageView img){
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/"
                + ctx.getPackageName()
                + "/Files");

        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + name );
        // For example a name of "../x.png" resolves outside the Files folder, so null is returned
        // and nothing is written.
        if (!isInsideDir(mediaStorageDir, mediaFile)) {
            return null;
        }

        // Shows the stored file once it has been written
        if (img != null) new Handler().post(new Runnable() {
            @Override
            public void run() {
                Glide.with(activity)
                        .load(mediaFile)
                        .error(Glide.with(activity)
                                .load(R.drawable.defalt))
                        .into(img);
            }
        });

        Log.e("RecyclerTariffListInfo", "sucDownLoadToFile");
        return mediaFile;

    }

    /**
     * Compares canonical paths, which resolve ".." and links. Adding the separator stops a sibling
     * such as Files2 passing as inside Files, and any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int post) {
		String mTarifName_item = mTarifName.get(post);
		// Car type of this row as a string, e.g. 3 becomes "3", used as the price key; a missing
		// car type gives "null".
		String mTarifPrice_item = String.valueOf(mTarifCartype.get(post));
		holder.myTextView.setText(mTarifName_item);
        holder.myTextView.setTextColor(Color.BLACK);
        holder.item_tarif_list_info_Price.setTextColor(Color.BLACK);
		// Price text is set only when a price exists for this car type, so otherwise the reused
		// view keeps its earlier text.
		if (pre_tarrifs_price != null
				&& pre_tarrifs_price.get(mTarifPrice_item) != null)
            holder.item_tarif_list_info_Price.setText(Html.fromHtml(pre_tarrifs_price.get(mTarifPrice_item)));

		// Spinner hides once this car type has a price and shows while the price map is empty. A
		// non-empty map lacking this car type, or a null map, leaves its visibility unchanged.
		if (pre_tarrifs_price != null
				&& pre_tarrifs_price.size() > 0
				&& pre_tarrifs_price.get(mTarifPrice_item) != null) {
			holder.progress_info_tarif_list.setVisibility(View.INVISIBLE);
		}
		if (pre_tarrifs_price != null && pre_tarrifs_price.size() == 0) {
			holder.progress_info_tarif_list.setVisibility(View.VISIBLE);
		}
        // Unselected style first: grey icon background, grey-stroked rounded frame and 40%
        // opacity; the block below overrides it for the chosen tariff.
        holder.item_tarif_list_img.findViewById(R.id.item_tarif_list_img)
                .setBackgroundColor(Color.parseColor("#B3AFAF"));

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(0xb3afaf); // Changes this drawbale to use a single color instead of a gradient
        gradientDrawable.setStroke(1, Color.parseColor("#B3AFAF"));
        gradientDrawable.setCornerRadius(10);
        holder.item_tariff_list_linaer.findViewById(R.id.item_tariff_list_linaer)
                .setBackground(gradientDrawable);

        holder.item_tariff_list_linaer.setAlpha(.4f);

        Log.e("RecyclerTariffListInfo", Order.getInstance().getTariffCar() +" | "+  " | " +String.valueOf(mTarifCartype.get(post)));
        try {
            // A row counts as selected when the order's tariff car equals this car type as a
            // string, e.g. "3" against 3, and last_item then remembers it for the next row click.
            if(Order.getInstance().getTariffCar().equals(String.valueOf(mTarifCartype.get(post)))){
                holder.item_tarif_list_img.findViewById(R.id.item_tarif_list_img)
                        .setBackgroundColor(TaxiService.getInstance().getBrandColor());

                GradientDrawable selectedDrawable = new GradientDrawable();
                selectedDrawable.setColor(0xffffff); // Changes this drawbale to use a single color instead of a gradient
                selectedDrawable.setStroke(1, TaxiService.getInstance().getBrandColor());
                selectedDrawable.setCornerRadius(10);
                holder.item_tariff_list_linaer.findViewById(R.id.item_tariff_list_linaer)
                        .setBackground(selectedDrawable);
                holder.item_tariff_list_linaer.setAlpha(1f);
                last_item = post;
            }
        } catch (Exception e) {
            holder.item_tarif_list_img.findViewById(R.id.item_tarif_list_img)
                    .setBackgroundColor(TaxiService.getInstance().getBrandColor());

            GradientDrawable selectedDrawable = new GradientDrawable();
            selectedDrawable.setColor(0xffffff); // Changes this drawbale to use a single color instead of a gradient
            selectedDrawable.setStroke(1, TaxiService.getInstance().getBrandColor());
            selectedDrawable.setCornerRadius(10);
            holder.item_tariff_list_linaer.findViewById(R.id.item_tariff_list_linaer)
                    .setBackground(selectedDrawable);
            holder.item_tariff_list_linaer.setAlpha(1f);
            last_item = 0;
        }

        // Drawable name is "a" plus the image file name minus its last four characters, e.g.
        // "eco.png" gives "aeco". Names shorter than four characters are kept whole, and a null
        // name gives "anull".
        String name = "a" + (img_list.get(post) != null && img_list.get(post).length() >= 4
                ? img_list.get(post).substring(0, img_list.get(post).length() - 4) : img_list.get(post));
        // getIdentifier returns 0 when no such drawable is bundled, and a failed load goes to
        // onLoadFailed below.
        int img_res = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
        Glide.with(activity)
                .load(img_res)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                                + "/Android/data/"
                                + ctx.getPackageName()
                                + "/Files");

                        // Create the storage directory if it does not exist
                        boolean flag = true;
                        // If the folder cannot be created, no cached or downloaded picture is
                        // tried.
                        if (!mediaStorageDir.exists()) {
                            if (!mediaStorageDir.mkdirs()) {
                                flag = false;
                            }
                        }
                        if (flag) {
                            String mImageName;
                            mImageName = img_list.get(post);
                            File mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);

                            // No cached file yet, so a download is made only when the name is
                            // non-null, non-blank and not the text "null".
                            if (!mediaFile.exists()) {
                                if (img_list.get(post) != null) {
                                    Log.e("RecyclerTariffListInfo", img_list.get(post));
                                    if (!img_list.get(post).trim().equals("") && !img_list.get(post).trim().equals("null")) {
                                        Glide.with(activity)
                                                .asBitmap()
                                                .load("http://" + TaxiService.getInstance().getIp() + "/taxi/images/tariffs/" + img_list.get(post))
                                                .into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                        progressBar.setVisibility(View.INVISIBLE);
                                                        // the row may show another tariff by now: the picture is only stored then
                                                        storeImage(img_list.get(post), resource, holder.getAdapterPosition() == post ? holder.imageView : null);
                                                    }

                                                    @Override
                                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                                        progressBar.setVisibility(View.INVISIBLE);
                                                    }

                                                    @Override
                                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                        // A failed download shows the default drawable, but
                                                        // only if the row still shows this position.
                                                        progressBar.setVisibility(View.INVISIBLE);

                                                        new Handler().post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Log.e("RecyclerTariffListInfo", "default");
                                                                if (holder.getAdapterPosition() == post) Glide.with(activity)
                                                                        .load(R.drawable.defalt)
                                                                        .into(holder.imageView);
                                                            }
                                                        });
                                                    }
                                                });
                                    } else {
                                        // Blank or "null" name: the cache file does not exist
                                        // here, so loading it fails and the error request shows
                                        // the default drawable.
                                        progressBar.setVisibility(View.INVISIBLE);
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Glide.with(activity)
                                                        .load(mediaFile)
                                                        .error(Glide.with(activity)
                                                                .load(R.drawable.defalt))
                                                        .into(holder.imageView);
                                                Log.e("RecyclerTariffListInfo", "sucFromSDCARD");
                                            }
                                        });
                                    }
                                } else {
                                    // Null name takes the same path and ends on the default
                                    // drawable.
                                    progressBar.setVisibility(View.INVISIBLE);
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Glide.with(activity)
                                                    .load(mediaFile)
                                                    .error(Glide.with(activity)
                                                            .load(R.drawable.defalt))
                                                    .into(holder.imageView);
                                            Log.e("RecyclerTariffListInfo", "sucFromSDCARD");
                                        }
                                    });
                                }
                            } else {
                                // Cached file exists, so it is loaded from disk with no network
                                // request.
                                progressBar.setVisibility(View.INVISIBLE);
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.with(activity)
                                                .load(mediaFile)
                                                .error(Glide.with(activity)
                                                        .load(R.drawable.defalt))
                                                .into(holder.imageView);
                                        Log.e("RecyclerTariffListInfo", "sucFromSDCARD");
                                    }
                                });
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Bundled drawable loaded, so the shared progress bar is hidden.
                        progressBar.setVisibility(View.INVISIBLE);
                        return false;
                    }
                })
                .into(holder.imageView);

        // Info icon opens a dialog with this tariff's name, enlarged price, note and description,
        // all taken at the bound position.
        holder.item_tarif_list_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(activity);
                View promptsView = li.inflate(R.layout.dialog_tarif_info, null);
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        activity);
                final AlertDialog infoDialog = alertDialogBuilder.create();
                ((TextView) promptsView.findViewById(R.id.textView12))
                        .setText(mTarifName_item);

                ((TextView) promptsView.findViewById(R.id.textView13))
                        .setText(Html.fromHtml("<big><big><big>"+pre_tarrifs_price.get(mTarifPrice_item)+"</big></big></big>"));

                ((TextView) promptsView.findViewById(R.id.textView14))
                        .setText(note_list.get(post));

        ((TextView) promptsView.findViewById(R.id.textView15))
                .setText(description_list.get(post));

                ImageView tariff_img = promptsView.findViewById(R.id.imageView13);

        // The dialog reuses the bitmap the row currently shows, or the default drawable's bitmap
        // when the row has none yet.
        BitmapDrawable tariff_img_cache = (BitmapDrawable) holder.imageView.getDrawable();
        Bitmap bmp = null;

        if(tariff_img_cache!=null)
        bmp = tariff_img_cache.getBitmap();
        else bmp =((BitmapDrawable)ctx.getResources().
                getDrawable(R.drawable.defalt)).getBitmap();

        Glide.with(ctx)
                .asBitmap()
                .load(bmp)
                .into(tariff_img);

                Button ok = promptsView
                        .findViewById(R.id.button7);
                // OK button gets the service brand color, with state colors built by set_buttons.
                set_buttons(ok,
                        TaxiService.getInstance().getBrandColor());
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        infoDialog.dismiss();
                    }
                });
                // The view is set on the already created dialog before show, and the OK handler
                // closes that same dialog.
                infoDialog.setView(promptsView);
                infoDialog.show();
            }
        });
        holder.item_tariff_list_linaer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					// The listener receives the car type, not the position, as its second
					// argument.
					mClickListener
							.onItemClick(holder.itemView, mTarifCartype.get(post), post);
				}
				// Row is restyled at once with the selected drawables; the rebinds below then
				// redraw it from the order's current tariff car.
				holder.item_tarif_list_img.findViewById(R.id.item_tarif_list_img)
						.setBackground(ctx.getResources().getDrawable(R.drawable.info_icon));
				holder.item_tariff_list_linaer.findViewById(R.id.item_tariff_list_linaer)
						.setBackground(ctx.getResources().getDrawable(R.drawable.border_item_tarif_list_info));
				holder.item_tariff_list_linaer.setAlpha(1f);

				IsFirst = false;
				// The previously highlighted row and this one are both rebound, and last_item is
				// updated only afterwards so the old row is the one notified first.
				notifyItemChanged(last_item);
				notifyItemChanged(post);
				last_item = post;
			}
		});
	}

	@Override
	public int getItemCount() {
		// Item count follows the name map only, so the image, note and description lists must hold
		// at least as many entries, or an ArrayList get past their end throws during binding.
		return mTarifName.size();
	}

	/**
	 * Looks up by map key, so id is a position; an absent key gives null.
	 */
	public String getItem(int id) {
		return mTarifName.get(id);
	}

	public void setClickListener(ItemClickListener itemClickListener) {
		this.mClickListener = itemClickListener;
	}

	/**
	 * Callback for a row tap, given the row view, the tariff's car type and its position.
	 */
	public interface ItemClickListener {
		void onItemClick(View view, int carType, int position);
	}

	/**
	 * Looks up the row's views once per inflation so binds do not search the layout again.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView myTextView;
        ProgressBar progress_info_tarif_list;

		/**
		 * item_tarif_list_img is the info icon and its tap target; imageView shows the tariff
		 * picture.
		 */
		ImageView item_tarif_list_img, imageView;

        TextView item_tarif_list_info_Price;
        LinearLayout item_tariff_list_linaer;
		ViewHolder(View itemView) {
			super(itemView);
			item_tarif_list_img = itemView
					.findViewById(R.id.item_tarif_list_img);
            item_tariff_list_linaer = itemView
                    .findViewById(R.id.item_tariff_list_linaer);
			myTextView = itemView
					.findViewById(R.id.item_tarif_list_info_Name);
			imageView = itemView
					.findViewById(R.id.item_tarifList_info_imageView);
            item_tarif_list_info_Price = itemView
                    .findViewById(R.id.item_tarif_list_info_Price);
			progress_info_tarif_list = itemView
					.findViewById(R.id.progress_info_tarif_list);

		}
	}

    /**
     * Gives button t a rounded background whose color follows its state: pressed, focused or
     * activated use UIUtil.manipulateColor(color), and any other state uses color. The empty state
     * set must stay last, since the first matching set wins and an empty one matches every state.
     */
    public void set_buttons(Button t, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_activated},
                        new int[]{}
                },
                new int[]{
                        UIUtil.manipulateColor(color), //Pressed
                        UIUtil.manipulateColor(color), //Focused
                        UIUtil.manipulateColor(color), //Activated
                        color,           //Default
                }
        );

        gradientDrawable.setColor(colorStateList);
        // The radius is in pixels, not dp.
        gradientDrawable.setCornerRadius(10);
        t.setBackground(gradientDrawable);
    }
}
