/*
 * Shows one shop category's articles as rows and edits the shared cart from them. onCreateView
 * gives each row one of three modes, picked from the article's data: plus/minus buttons that
 * change the cart list directly, an options popup, or a portions popup. createPopup stores the
 * bottom popup and its animations in fields that later listeners read, so only the latest popup is
 * tracked. Portion changes collect in pendingItems; commitPendingItems merges them into the cart
 * and updateCellCounts redraws the row counts. A side panel shows an article's description and
 * images.
 */
package app.order;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;
import com.ixtadex.aicn.SlideshowActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import adapters.ImagePagerAdapter;
import api.ApiClient;
import app.core.AppPreferences;
import app.core.AppUtils;
import app.core.BaseFragment;
import app.core.ImageLoader;
import app.core.ViewStyler;
import app.data.AppDataStore;
import app.model.ScreenType;

public class OrderArticlesFragment extends BaseFragment {
	/**
	 * Set from getActivity() in onCreateView and used as the Context for data lookups, image
	 * loading and dp conversion, so every method below depends on onCreateView having run first.
	 */
	public FragmentActivity activity;
	public int navigationId;
	private RelativeLayout rootLayout;
	private ImageButton cartButton;
	private LayoutInflater inflater;
	/**
	 * Holds the list object from Cart.getInstance().orders itself, so every add, set and remove
	 * done here changes the order that any other code reading that list sees.
	 */
	public ArrayList<OrderLine> cart;
	private DisplayMetrics displayMetrics;
	/**
	 * Opacity read from the global_alpha dimension resource and applied to the popup backgrounds
	 * and header.
	 */
	private float alpha;
	/**
	 * Created anew by each createPopup call; the slide-up and slide-down listeners read
	 * popupContainer and optionPopup from fields when they fire.
	 */
	private TranslateAnimation showAnimation;
	private TranslateAnimation hideAnimation;
	/**
	 * Follows the same path as hideAnimation, but its end handler also opens the options popup for
	 * selectedCartItem and selectedArticle.
	 */
	private TranslateAnimation dismissAnimation;
	/**
	 * Both radii come from the same integer resource converted from dp to px, so they always hold
	 * the same value.
	 */
	private int cornerRadius;
	private int listCornerRadius;
	private int lightColor;
	/**
	 * Full-screen overlay that holds popupContainer, the 260dp panel that slides up from the
	 * bottom edge.
	 */
	private RelativeLayout optionPopup;
	private RelativeLayout popupContainer;
	/**
	 * Order lines edited inside a portions popup. It is null between popups, created and seeded by
	 * getOrCreateCartItem, and reset to null by commitPendingItems.
	 */
	public ArrayList<OrderLine> pendingItems;
	/**
	 * Together with selectedCartItem, this carries the choice from a portion row's order button to
	 * dismissAnimation's end handler, and the options Done button clears both.
	 */
	private ArticleData selectedArticle;
	private OrderLine selectedCartItem;
	/**
	 * Article id of the most recently opened description panel; SlideshowTapListener reads it when
	 * an image is tapped.
	 */
	private int articleId;
	/**
	 * Drawable resource ids for the cart button, taken from the stored shop in onCreateView.
	 */
	private int emptyCartIcon;
	private int filledCartIcon;
	private ApiClient apiClient;

	/**
	 * Stores the category id under the "categoryid" argument key, which onCreateView and
	 * updateCellCounts read back with getArguments(); a fragment built without this factory has no
	 * such arguments.
	 */
	public static final OrderArticlesFragment newInstance(int categoryId) {
		OrderArticlesFragment fragment = new OrderArticlesFragment();
		Bundle args = new Bundle(1);
		args.putInt("categoryid", categoryId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Reads the shop settings, sets up the header and cart button, then inflates one cell per
	 * article of the category. Each cell is tagged with the article id so updateCellCounts can
	 * find it again with findViewWithTag.
	 */
	@Override
	public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container,
			Bundle savedInstanceState) {
		this.activity = super.getActivity();

		rootLayout = (RelativeLayout) layoutInflater.inflate(R.layout.fragment_order_articles,
				container, false);

		this.apiClient = new ApiClient(this.activity);

		this.inflater = layoutInflater;
		this.cart = Cart.getInstance().orders;

		TypedValue tv = new TypedValue();
		// Passing true resolves resource references, and getFloat() reads the value as a float
		// dimension.
		getResources().getValue(R.dimen.global_alpha, tv, true);
		this.alpha = tv.getFloat();

		// The current shop id selects the cart icons here and is also passed to the footer text
		// below.
		navigationId = AppPreferences.getCurrentShop(activity);
		Shop shop = AppDataStore.getShop(activity, navigationId);
		// Without a stored shop, both icon fields fall back to 1.
		emptyCartIcon = shop != null ? shop.getEmptyCartIcon() : 1;
		filledCartIcon = shop != null ? shop.getFilledCartIcon() : 1;

		// These colours are fixed here and never change afterwards; all rows and popups style
		// their text and buttons with them.
		this.lightColor = Color.WHITE;
		this.textColor = Color.BLACK;
		this.buttonBackgroundColor = Color.WHITE;
		this.buttonTextColor = Color.BLACK;

		Log.d("YOUR-TAG-NAME", "id OrderArticlesFragment: ");


		LinearLayout backButton = (LinearLayout) rootLayout.findViewById(R.id.header_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast requires the hosting activity to be a MainActivity.
				MainActivity mainActivity = (MainActivity)getActivity();
				mainActivity.navigateBack();

			}
		});


		cornerRadius = AppUtils.dpToPx(activity,
				getResources().getInteger(R.integer.rounded_corner_radius_article_list));

		listCornerRadius = AppUtils.dpToPx(activity,
				getResources().getInteger(R.integer.rounded_corner_radius_article_list));

		/*
		 * Get the screens dimensions
		 */
		this.displayMetrics = activity.getResources().getDisplayMetrics();

		/*
		 * Set the background color for the current category
		 */
		MainActivity.setBackgroundColorForCategory(activity, rootLayout, ScreenType.Ordering);

		/*
		 * Show the footer text.
		 */
		MainActivity.showFooterText(activity, rootLayout, 4, navigationId);

		final int categoryId = this.getArguments().getInt("categoryid");

		/*
		 * Show header with category title.
		 */

		TextView headerText = (TextView) rootLayout.findViewById(R.id.fragment_articles_list_header_text);
		if (headerText != null) {
			// A category whose itemId is -1 has its label looked up as a translation key; any
			// other category shows its label unchanged.
			NamedEntity cat = AppDataStore.getShopCategory(activity, categoryId);

			String title;
			if (cat != null) {
				// Show the title as-is.
				title = cat.label;
				if (cat.itemId == -1) {
					// Translate the category name
					title = this.translate(title);
				}
			} else {
				// With no stored category, a fixed translation key supplies the title.
				title = this.translate("ordering_header_products_title");
			}
			headerText.setText(title);
		}

		cartButton = (ImageButton) rootLayout
				.findViewById(R.id.fragment_order_articles_back);

		// The icon shows the cart state at creation; the plus/minus handlers and updateCellCounts
		// switch it later.
		if (cartButton != null) {
			if (this.cart.isEmpty())
				cartButton.setImageResource(emptyCartIcon);
			else
				cartButton.setImageResource(filledCartIcon);

			cartButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty cart shows a toast instead of leaving the screen.
					if (cart.isEmpty())
						Toast.makeText(activity, translate("ordering_alert_empty_cart"),
								Toast.LENGTH_SHORT).show();
					else
						returnToCategories();
				}
			});
		}

		final LinearLayout articleList = (LinearLayout) this.rootLayout
				.findViewById(R.id.fragment_articles_list);

		// Without the list layout, or below without articles, only the header, footer and cart
		// button are shown.
		if (articleList == null)
			return rootLayout;

		final LayoutInflater cellInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		final ArticleData[] articles = AppDataStore.getShopArticles(activity, categoryId);
		if (articles == null)
			return rootLayout;

		for (int k = 0; k < articles.length; k++) {
			final ArticleData article = articles[k];

			final boolean hasOptions;
			// hasOptions is tested before hasPortions further down, so an article with both
			// options and portion children gets the options mode.
			if (article.options != null && article.options.length > 0)
				hasOptions = true;
			else
				hasOptions = false;

			final boolean hasPortions;
			// Portion mode needs the portionArticle flag and at least one child; a flagged article
			// with no children falls through to plain plus/minus.
			if (article.portionArticle && article.children != null && article.children.size() > 0)
				hasPortions = true;
			else
				hasPortions = false;

			View view = cellInflater.inflate(R.layout.article_list_cell, container, false);
			view.setLayoutParams(lp);
			// The id is stored as a boxed Integer, and findViewWithTag compares with equals, so
			// updateCellCounts finds the cell using the same id value.
			view.setTag(article.id);

			final ImageView buttonMinus = (ImageView) view
					.findViewById(R.id.articles_list_cell_button_min);

			final ImageView buttonPlus = (ImageView) view
					.findViewById(R.id.articles_list_cell_button_plus);

			final Button buttonOpt = (Button) view
					.findViewById(R.id.articles_list_cell_button_option);

			final TextView countView = (TextView) view
					.findViewById(R.id.articles_list_cell_count);

			countView.setTextColor(textColor);

			if (countView.getText() == "")
				countView.setText("0");

			buttonOpt.setText(this.translate("ordering_button_order"));
			buttonOpt.setTextColor(this.buttonTextColor);

			ImageView image = (ImageView) view.findViewById(R.id.articles_list_cell_image);
			// The first entry of imageUrls wins, else imageUrl. An empty first entry also falls
			// back: imageUrls = {""} loads imageUrl.
			String imageUrl = article.imageUrls.length > 0 ? article.imageUrls[0] : article.imageUrl;
			if (imageUrl.length() <= 0)
				imageUrl = article.imageUrl;
			ImageLoader.loadImageOrPlaceholder(activity, image, imageUrl);

			final RelativeLayout badgeLayout = (RelativeLayout) view.findViewById(R.id.articles_list_badge);
			badgeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDescriptionPopup(container, article);
				}
			});
			// The BadgeView is built only for what its constructor does to badgeLayout; no
			// reference is kept.
			if (article.saleActive) {
				// Show banner
				@SuppressWarnings("unused")
				BadgeView badgeView = new BadgeView(activity,
						this.translate("ordering_salebanner"),
						badgeLayout, false);
			}

			TextView name = (TextView) view.findViewById(R.id.articles_list_cell_name);
			name.setText(article.name);
			name.setTextColor(this.textColor);

			// For backofficeAppId 515, prices are written with "kr" before the amount, otherwise
			// with a euro sign. Example: price 12.5 with unitLabel "st" and no options or portions
			// gives "kr 12.50 st". Portion articles add the "from" label and leave out the unit.
			// %.2f follows the default locale, so the decimal separator can be a comma.
			if (ApiClient.backofficeAppId == 515) {
				TextView priceSE = (TextView) view.findViewById(R.id.articles_list_cell_price);

				if (hasPortions) {
					priceSE.setText(String.format("%s kr %.2f", this.translate("ordering_label_from"), article.price));
				}
				else if (hasOptions) {
					priceSE.setText(String.format("%s kr %.2f %s", this.translate("ordering_label_from"), article.price, article.unitLabel));
				} else {
					priceSE.setText(String.format("kr %.2f %s", article.price, article.unitLabel));
				}


				priceSE.setTextColor(this.textColor);
			} else {
				TextView price = (TextView) view.findViewById(R.id.articles_list_cell_price);
				if (hasPortions) {
					price.setText(String.format("%s \u20AC %.2f", this.translate("ordering_label_from"), article.price));
				}
				else if (!hasOptions)
					price.setText(String.format("\u20AC %.2f %s", article.price, article.unitLabel));
				else {
					price.setText(String.format("%s \u20AC %.2f %s",
							this.translate("ordering_label_from"), article.price, article.unitLabel));
				}

				price.setTextColor(this.textColor);
			}

			// The count adds up lines whose articleId or indent equals this article's id, so a
			// portion parent shows the sum of its children. Example: child lines with counts 2 and
			// 1, both with indent 7, give row 7 a count of 3.
			int count = 0;
			if (!this.cart.isEmpty()) {
				for (OrderLine cl : this.cart) {
					if (cl.articleId == article.id || cl.indent == article.id)
						count += cl.count;
				}
			}
			countView.setText(String.valueOf(count));

			if (hasOptions) {
				buttonOpt.setVisibility(View.VISIBLE);
				buttonPlus.setVisibility(View.GONE);
				buttonMinus.setVisibility(View.GONE);
				view.setTag(R.string.cellPopUpTypeTag, CellPopupType.OPTIONS);

				// Each tap starts a fresh line with count 1 and an empty portion list. That list
				// is filled by option taps, and the line reaches the cart only when Done is
				// pressed in the options popup.
				View.OnClickListener clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final ArrayList<CartPortion> op =
								new ArrayList<CartPortion>();

						final OrderLine cartItem = new OrderLine(article.id,
								article.price, 1, 0, op);

						showOptionsPopup(container, cartItem, article);
					}
				};

				buttonOpt.setOnClickListener(clickListener);
			}
			else if (!hasPortions) {
				buttonOpt.setVisibility(View.GONE);
				buttonPlus.setVisibility(View.VISIBLE);
				buttonMinus.setVisibility(View.INVISIBLE);
				view.setTag(R.string.cellPopUpTypeTag, CellPopupType.NONE);

				// The minus button only appears when the cart already holds a count for this
				// article.
				if (count == 0)
					buttonMinus.setVisibility(View.INVISIBLE);
				else
					buttonMinus.setVisibility(View.VISIBLE);

				buttonMinus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only lines whose articleId matches are considered, not indent, so
						// portion child lines are never touched here. When several lines match,
						// the loop keeps the last one.
						if (cart.isEmpty())
							return;

						OrderLine item = null;
						int index = -1;

						for (OrderLine orderLine : cart) {

							if (orderLine.articleId == article.id) {
								index = cart.indexOf(orderLine);
								item = orderLine;
							}
						}

						// A line whose articleId is 0 is treated as if nothing was found.
						if (item == null || item.articleId == 0)
							return;

						int num = item.count;
						num -= 1;
						item.count = num;

						String text;

						// Reaching zero removes the line from the cart, shows 0 and hides the
						// minus button. The cart icon switches to empty only if no other line is
						// left.
						if (num <= 0) {
							text = String.valueOf(0);

							countView.setText(text);
							cart.remove(item);
							buttonMinus.setVisibility(View.INVISIBLE);

							if (cart.isEmpty())
								cartButton.setImageResource(emptyCartIcon);

							if (item.count == 0)
								buttonMinus
										.setVisibility(View.INVISIBLE);
							else
								buttonMinus
										.setVisibility(View.VISIBLE);
						} else {
							text = String.valueOf(num);

							countView.setText(text);

							// The count was already changed on the object itself, so set writes
							// the same reference back at its index.
							if (index > -1)
								cart.set(index, item);
						}
					}
				});

				buttonPlus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int num;
						int index = -1;
						OrderLine item = null;

						// When no line with this articleId exists, a new OrderLine gets the
						// article's id and price, and its count goes from its initial value up by
						// one.
						if (cart.isEmpty()) {
							// Empty cart
							item = new OrderLine();
							item.articleId = article.id;
							item.price = article.price;
						} else {
							// Check if the item is already present in the cart

							for (OrderLine orderLine : cart) {
								if (orderLine.articleId == article.id) {
									index = cart.indexOf(orderLine);
									item = orderLine;
								}
							}

							if (item == null || item.articleId == 0) {
								// New item. Set data.
								item = new OrderLine();
								item.articleId = article.id;
								item.price = article.price;
							}
						}

						num = item.count;

						String text;

						// Counts stop at 999. Example: 998 becomes 999, and a further tap leaves
						// 999.
						if (num >= 999)
							item.count = 999;
						else {
							num += 1;
							item.count = num;

						}

						text = String.valueOf(item.count);
						countView.setText(text);

						// index stays -1 when no existing line matched, so the new line is
						// appended to the cart.
						if (index > -1) {
							// replace old entry with a new one
							cart.set(index, item);
						} else {
							// add a new entry
							cart.add(item);
						}

						buttonMinus.setVisibility(View.VISIBLE);

						cartButton.setImageResource(filledCartIcon);
					}
				});
			}
			else {
				// Portion articles use the order button to open the portions popup; plus and minus
				// are removed from the layout.
				buttonOpt.setVisibility(View.VISIBLE);
				buttonPlus.setVisibility(View.GONE);
				buttonMinus.setVisibility(View.GONE);
				view.setTag(R.string.cellPopUpTypeTag, CellPopupType.PORTIONS);

				View.OnClickListener clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPortionsPopup(container, article);
					}
				};

				buttonOpt.setOnClickListener(clickListener);
			}


			final TextView moreButton = (TextView) view.findViewById(R.id.articles_list_cell_more_button);
			moreButton.setTextColor(this.buttonTextColor);

			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDescriptionPopup(container, article);
				}
			});

			articleList.addView(view);
		}

		return this.rootLayout;
	}

	private String translate(String key) {
		return AppDataStore.getTranslation(this.getActivity(), key);
	}

	/**
	 * Stored on each cell under cellPopUpTypeTag. updateCellCounts only changes the minus button
	 * of NONE cells, because the other modes hide it.
	 */
	private enum CellPopupType {
		PORTION,
		OPTIONS,
		PORTIONS,
		NONE;
	}

	/**
	 * Replaces the content of activity_main_content_frame with a new OrderSummaryFragment under
	 * orderSummaryFragmentTag and fades between them. The cart button only reaches this when the
	 * cart is not empty.
	 */
	public void returnToCategories() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.fragment_fadein,
				R.anim.fragment_fadeout);
		ft.remove(this);
		ft.replace(R.id.activity_main_content_frame,
				OrderSummaryFragment.newInstance(),
				MainActivity.orderSummaryFragmentTag);
		ft.commit();
	}


	/**
	 * Recounts every row from the cart with the same articleId-or-indent rule as onCreateView,
	 * after popups commit changes. It only ever makes a minus button visible; hiding it is left to
	 * the row handlers.
	 */
	public void updateCellCounts() {
		LinearLayout articleView = (LinearLayout) rootLayout
				.findViewById(R.id.fragment_articles_list);

		if (articleView == null)
			return;

		final int categoryId = this.getArguments().getInt("categoryid");

		final ArticleData[] articles = AppDataStore.getShopArticles(activity, categoryId);
		for (int k = 0; k < articles.length; k++) {
			final ArticleData article = articles[k];
			// With an empty cart the cart icon shows empty and every row count goes to 0.
			if (this.cart.isEmpty()) {
				cartButton.setImageResource(emptyCartIcon);
			}
			else {
				cartButton.setImageResource(filledCartIcon);
			}

			int count = 0;
			for (OrderLine cl : this.cart) {
				if (cl.articleId == article.id || cl.indent == article.id)
					count += cl.count;
			}

			// Try to find the cell in the articleList.
			View cell = articleView.findViewWithTag(article.id);
			if (cell == null)
				continue;

			TextView countView =
					(TextView) cell.findViewById(R.id.articles_list_cell_count);

			if (countView != null)
				countView.setText(String.valueOf(count));

			// The mode tag written during onCreateView decides whether this cell has a plus/minus
			// pair to update.
			CellPopupType type = (CellPopupType) cell.getTag(R.string.cellPopUpTypeTag);

			if (type == CellPopupType.NONE) {
				ImageView buttonMinus = (ImageView) cell
						.findViewById(R.id.articles_list_cell_button_min);

				if (count > 0)
					buttonMinus.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Adds a full-screen overlay whose inner container slides in from the right edge and stops at
	 * 35% of the screen width. Example: width 1080 px moves from 1080 to 378 (1080 × 0.35). The
	 * back button slides it out, and the end of that animation removes the overlay.
	 */
	public void showDescriptionPopup(final ViewGroup container, final ArticleData article) {
		if (article == null)
			return;

		// Overwritten on each call, so the slideshow always opens the article whose panel was
		// opened last.
		this.articleId = article.id;

		final RelativeLayout popup = (RelativeLayout) inflater.inflate(
				R.layout.article_description_popup, container, false);

		popup.setLayoutParams(new ViewGroup.LayoutParams(displayMetrics.widthPixels,
				displayMetrics.heightPixels));

		final RelativeLayout popupContainer = (RelativeLayout) popup.findViewById(
				R.id.article_description_container);

		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels,
				displayMetrics.heightPixels);

		popupContainer.setLayoutParams(lp);

		// The constructor takes absolute pixel offsets in the order fromX, toX, fromY, toY; only X
		// changes.
		final TranslateAnimation slideIn = new TranslateAnimation(displayMetrics.widthPixels,
				(int)Math.round(displayMetrics.widthPixels * 0.35), 0.0f, 0.0f);

		slideIn.setDuration(200);
		slideIn.setInterpolator(new LinearInterpolator());

		slideIn.setRepeatMode(0);
		slideIn.setRepeatCount(0);

		slideIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				popupContainer.setDrawingCacheEnabled(true);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A TranslateAnimation moves only the drawing, not the layout, so the final
				// position is fixed by setting leftMargin once the slide ends.
				lp.leftMargin = (int)Math.round(displayMetrics.widthPixels * 0.35);
				popupContainer.setLayoutParams(lp);
				popupContainer.setDrawingCacheEnabled(false);
			}
		});

		// Runs the X offsets in reverse; its end handler moves the container to the screen width
		// and removes the overlay from rootLayout.
		final TranslateAnimation slideOut = new TranslateAnimation(
				(int)Math.round(displayMetrics.widthPixels * 0.35),
				displayMetrics.widthPixels, 0.0f, 0.0f);

		slideOut.setDuration(200);
		slideOut.setInterpolator(new LinearInterpolator());

		slideOut.setRepeatMode(0);
		slideOut.setRepeatCount(0);

		slideOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				popupContainer.setDrawingCacheEnabled(true);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				lp.leftMargin = displayMetrics.widthPixels;
				popupContainer.setLayoutParams(lp);

				rootLayout.removeView(popup);

				popupContainer.setDrawingCacheEnabled(false);
			}
		});

		final ViewPager categoryImages =
				(ViewPager) popupContainer.findViewById(
						R.id.article_description_image_slideshow);

		final CirclePageIndicator circlePageIndicator =
				(CirclePageIndicator) popupContainer.findViewById(
						R.id.article_description_image_slideshow_indicator);

		final String[] imageUrls = AppDataStore.getShopArticleImageUrls(activity, article.id);
		// Without images, the pager and its indicator are removed from the layout so the text
		// moves up.
		if (imageUrls.length <= 0) {
			categoryImages.setVisibility(View.GONE);
			circlePageIndicator.setVisibility(View.GONE);
		}
		else {
			if (categoryImages != null && circlePageIndicator != null) {
				categoryImages.setBackgroundColor(Color.TRANSPARENT);
				circlePageIndicator.setBackgroundColor(Color.TRANSPARENT);

				categoryImages.setAdapter(
						new ImagePagerAdapter(activity, imageUrls));

				circlePageIndicator.setViewPager(categoryImages);

				// Open slideshow when an image is tapped:
				final GestureDetector gestureHelper = new GestureDetector(activity, new SlideshowTapListener());
				categoryImages.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						gestureHelper.onTouchEvent(event);
						// Returning false leaves the event to the ViewPager itself, so swiping
						// keeps working while the detector only watches for single taps.
						return false;
					}
				});
			}
		}

		TextView closeButton = (TextView) popupContainer.findViewById(R.id.article_description_button_back);
		closeButton.setText(this.translate("global_button_back"));

		ViewStyler.applyOutlinedStyle(closeButton,
				this.buttonBackgroundColor, this.buttonTextColor,
				1, 0, 1.0f, 1.0f);

		closeButton.setTextColor(this.buttonTextColor);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupContainer.startAnimation(slideOut);
			}
		});

		TextView articleName =
				(TextView) popupContainer.findViewById(R.id.article_description_name);
		articleName.setText(article.name);
		articleName.setTextColor(this.textColor);

		// The container colour takes its opacity from the global alpha resource read in
		// onCreateView.
		popupContainer.setBackgroundColor(AppUtils.colorWithAlpha(alpha, Color.parseColor("#0075b1")));

		WebView mainWebView = (WebView) popupContainer
				.findViewById(R.id.article_description_webview);
		mainWebView.setBackgroundColor(android.graphics.Color
				.argb(1, 0x3A, 0x6A, 0x9B));

		mainWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// The description is wrapped in a body whose text colour comes from AppPreferences, so the
		// HTML matches the app's colours.
		String value = "<body style='background-color: #0075b1; color: "
				+ AppPreferences.getTextColorHex(activity) + "; margin: 0; padding: 0; font-family: helvetica;'>";

		value += "<div><span style=\"font-size:16px\">";
		value += article.description;
		value += "</span></span></div></body>";

		String mimeType = "text/html; charset=utf-8";
		String encoding = "utf-8";

		try {
			// URLEncoder writes spaces as '+', which loadData would not turn back into spaces, so
			// they are replaced with plain spaces after encoding.
			mainWebView.loadData(URLEncoder.encode(value, "utf-8").replaceAll("\\+", " "), mimeType, encoding);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The overlay must be attached before the slide starts, or the animation would run on a
		// detached view.
		rootLayout.addView(popup);

		popupContainer.startAnimation(slideIn);
	}

	/**
	 * Returns the portion of item whose optionId equals id, taking the last match. If none exists,
	 * a new one is appended with count 1 and the option's price and label. item.options must be a
	 * list, and an empty one receives the new portion as its first entry.
	 */
	private CartPortion getOrAddPortion(int id, OrderLine item, ArticleOption option) {
		if (item.options == null || item.options.isEmpty()) {
			final CartPortion cp = new CartPortion(id, option.price, 1, option.label);
			item.options.add(cp);

			return cp;
		}

		CartPortion op = null;

		for (CartPortion cp : item.options) {
			if (cp.optionId == id)
				op = cp;
		}

		if (op == null) {
			// Add another option
			op = new CartPortion(id, option.price, 1, option.label);
			item.options.add(op);
		}

		return op;
	}

	/**
	 * Set to fixed colours in onCreateView, before any row or popup reads them.
	 */
	private int buttonBackgroundColor;
	private int buttonTextColor;
	private int textColor;

	/**
	 * On the first call of a portions popup, pendingItems is seeded with cart lines whose positive
	 * indent equals tag, the parent id, so those child lines are edited directly. With addNew a
	 * fresh line is always appended. Otherwise the last pending line for this article is returned,
	 * or a new one. Example: the cart holds child 12 with indent 7 and count 2; opening parent 7
	 * seeds that line, and row 12 shows 2.
	 */
	private OrderLine getOrCreateCartItem(ArticleData article, int tag, boolean addNew){

		if (pendingItems == null) {
			pendingItems = new ArrayList<OrderLine>();

			// Collect the cart lines that belong to the parent article
			for (OrderLine cartItem : this.cart) {
				if (cartItem.indent > 0 && cartItem.indent == tag)
					pendingItems.add(cartItem);
			}
		}

		OrderLine cartItem = null;

		if (addNew) {
			cartItem = new OrderLine(article, tag);
			pendingItems.add(cartItem);

			return cartItem;
		}

		if (!pendingItems.isEmpty()) {
			for (OrderLine item : pendingItems) {
				if (item.articleId == article.id)
					cartItem = item;
			}
		}

		if (cartItem == null) {
			cartItem = new OrderLine(article, tag);
			pendingItems.add(cartItem);
		}

		return cartItem;
	}

	/**
	 * Merges pendingItems into the cart, matching with contains and indexOf. A line already in the
	 * cart is removed at count 0 or set at its index otherwise. A line not yet in the cart is
	 * appended only when its count is above 0. Afterwards the rows are recounted and pendingItems
	 * is set to null, so the next popup seeds it again from the cart.
	 */
	private void commitPendingItems() {
		// Check if pending items were counted. If so, add them to the cart.
		if (this.pendingItems != null && !this.pendingItems.isEmpty()) {

			for (OrderLine item : this.pendingItems) {

				if (this.cart.contains(item)) {
					final int indexOf = this.cart.indexOf(item);

					if (indexOf >= 0) {
						// Already in cart

						if (item.count == 0) {
							// 0 quantity - should be removed

							ApiClient.log(String.format(
									"Removing at index: %s, %s, Portion: %s, Count: %s",
									indexOf, item.articleId,
									item.portion,
									item.count));

							this.cart.remove(item);
							continue;
						}


						// Greater than 0, should be replaced
						ApiClient.log(String.format(
								"Replacing at index: %s, %s, Portion: %s, Count: %s",
								indexOf, item.articleId,
								item.portion,
								item.count));

						// Replace element at index.
						this.cart.set(indexOf, item);
						continue;
					} else if (item.count <= 0) {
						// Not present in cart and no quantity, thus ignored.
						continue;
					}
				} else if (item.count <= 0)
					continue;


				ApiClient.log(String.format(
						"Inserting: %s, Portion: %s, Count: %s",
						item.articleId,
						item.portion,
						item.count));

				this.cart.add(item);
			}

			// Update cells with counts
			this.updateCellCounts();
		}

		// Empty pending items to prepare for next iteration
		if (this.pendingItems != null) {
			this.pendingItems.clear();
			this.pendingItems = null;
		}
	}

	/**
	 * Builds the portions popup with one row per child article of the parent. A child with options
	 * gets an order button that leads to its options popup. A child without options gets
	 * plus/minus buttons that edit its pending line, and Done commits everything.
	 */
	public void showPortionsPopup(final ViewGroup container, final ArticleData article) {
		Button doneButton = this.createPopup(CellPopupType.PORTIONS, container);

		LinearLayout mainLinearLayout =
				(LinearLayout) popupContainer.findViewById(R.id.article_option_popup_list);

		doneButton.setVisibility(View.VISIBLE);

		for (int i = 0; i < article.children.size(); i++) {
			final ArticleData child = article.children.get(i);

			final RelativeLayout row = (RelativeLayout) inflater.inflate(
					R.layout.article_option_popup_list_portions_cell, container, false);

			TextView o = (TextView) row.findViewById(R.id.article_option_popup_list__portions_cell_text);
			RelativeLayout rl = (RelativeLayout) row.findViewById(R.id.article_option_popup_list_portions_cell_rl);
			ImageView itemImage = (ImageView)rl.findViewById(R.id.article_option_popup_list_portions_cell_image);
			RelativeLayout badge = (RelativeLayout)rl.findViewById(R.id.article_option_popup_list_portions_cell_badge);

			String optionLabelText;

			// Same currency rule as the article list. A child with options shows the "from" label
			// before its price.
			if (ApiClient.backofficeAppId == 515) {
				if (child.options != null && child.options.length > 0) {
					optionLabelText = String.format("%s: %s kr %.2f %s",
							child.name,
							this.translate("ordering_label_from"),
							child.price, child.unitLabel);
				} else {
					optionLabelText =
							String.format("%s: kr %.2f %s",
									child.name,
									child.price,
									child.unitLabel);
				}
			} else {
				if (child.options != null && child.options.length > 0) {
					optionLabelText = String.format("%s: %s \u20AC %.2f %s",
							child.name,
							this.translate("ordering_label_from"),
							child.price, child.unitLabel);
				} else {
					optionLabelText =
							String.format("%s: \u20AC %.2f %s",
									child.name,
									child.price,
									child.unitLabel);
				}
			}

			o.setText(optionLabelText);

			o.setTextColor(this.textColor);

			// Tapping a child's label opens its description panel over the popup.
			o.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDescriptionPopup(container, child);
				}
			});

			// A child with no usable first image falls back to its own imageUrl, and if that is
			// empty, to the parent's imageUrl.
			String imageUrl = child.imageUrls.length > 0 ? child.imageUrls[0] : child.imageUrl;
			if (imageUrl.length() <= 0)
				imageUrl = article.imageUrl;
			ImageLoader.loadImageOrPlaceholder(activity, itemImage, imageUrl);

			if (child.saleActive) {
				@SuppressWarnings("unused")
				BadgeView badgeView = new BadgeView(activity,
						this.translate("ordering_salebanner"),
						badge, true);
			}


			ViewStyler.applyOutlinedStyle(o, Color.WHITE, Color.BLACK,
					1, cornerRadius, 0.2f, 0.6f);

			/*
			 * Quantity setup
			 */

			ImageView countPlus =
					(ImageView) row.findViewById(R.id.article_option_popup_list_portions_cell_button_plus);

			final ImageView countMinus =
					(ImageView) row.findViewById(R.id.article_option_popup_list_portions_cell_button_min);

			final Button orderButton =
					(Button) row.findViewById(R.id.article_option_popup_list_portions_cell_button_options);

			final TextView countView =
					(TextView) row.findViewById(R.id.article_option_popup_list_portions_cell_count);

			orderButton.setText(this.translate("ordering_button_order"));
			orderButton.setTextColor(this.buttonTextColor);

			ViewStyler.applyOutlinedStyle(orderButton,
					this.buttonBackgroundColor, this.buttonTextColor,
					1, 4, 0.5f, 0.8f);

			ViewStyler.applyOutlinedStyle(countView, Color.WHITE, Color.BLACK,
					1, 0, 0.4f, 0.6f);

			final boolean hasOptions;
			if (child.options != null && child.options.length > 0) {
				orderButton.setVisibility(View.VISIBLE);
				countPlus.setVisibility(View.GONE);
				countMinus.setVisibility(View.GONE);

				hasOptions = true;
			} else {
				orderButton.setVisibility(View.GONE);
				countPlus.setVisibility(View.VISIBLE);
				countMinus.setVisibility(View.VISIBLE);

				hasOptions = false;
			}

			// hasOptions is passed as addNew, so each time the popup opens, a child with options
			// gets a fresh pending line starting at count 0, ready to become another order with
			// its own options.
			final OrderLine line = this.getOrCreateCartItem(child, article.id, hasOptions);

			int index = 0;
			final OrderLine portion;

			// For children with options, the shown number is the total of all pending lines for
			// that child. Example: two earlier lines of count 1 plus the fresh line give 2.
			if (hasOptions) {
				// For items with options, count total number in pending items
				for (int k = 0; k < this.pendingItems.size(); k++) {
					OrderLine op = this.pendingItems.get(k);

					if (op.articleId == child.id)
						index += op.count;
				}

				portion = line;
			} else {
				// Normal behavior
				portion = line;
				index = portion.count;
			}

			countView.setText(String.valueOf(index));
			countView.setTextColor(this.textColor);

			if (line.count == 0)
				countMinus.setVisibility(View.INVISIBLE);

			ApiClient.log(String.format(
					"Init: %s, Portion: %s, Count: %s",
					line.articleId,
					line.portion,
					line.count));


			// Sets the fresh line to count 1 and keeps it in selectedCartItem with the child in
			// selectedArticle. dismissAnimation's end handler then opens the options popup for
			// them, while pendingItems stays in place for that popup's Done button to commit.
			orderButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ApiClient.log("Portion Selected");

					portion.count = 1;

					selectedCartItem = portion;

					selectedArticle = child;

					popupContainer.startAnimation(OrderArticlesFragment.this.dismissAnimation);
				}
			});

			// Counts stop at 999. portion and line are the same object, so the set call writes
			// that same reference back at its own position.
			countPlus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = portion.count;
					num += 1;

					if (num > 999)
						num = 999;

					portion.count = num;

					int index = pendingItems.indexOf(portion);
					pendingItems.set(index, line);

					countMinus.setVisibility(View.VISIBLE);
					countView.setText(String.valueOf(num));
				}
			});

			// At zero the line stays in pendingItems with count 0, so commitPendingItems later
			// removes it from the cart if it was there.
			countMinus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = portion.count;
					num -= 1;

					if (num <= 0) {
						num = 0;
						portion.count = num;
						countMinus.setVisibility(View.INVISIBLE);

						countView.setText(String.valueOf(num));
					} else {
						portion.count = num;

						int index = pendingItems.indexOf(portion);
						pendingItems.set(index, line);

						countView.setText(String.valueOf(num));
					}
				}
			});


			mainLinearLayout.addView(row);
		}

		/*
		 * Commit the pending items when done is pressed.
		 */
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The commit runs right away in the click, while the hide animation finishes and
				// removes the overlay afterwards.
				popupContainer.startAnimation(hideAnimation);

				commitPendingItems();
			}
		});

		/*
		 * Show the popup.
		 */
		rootLayout.addView(optionPopup);
		// The popup is added to rootLayout before the slide-up starts so it has a parent to
		// animate in.
		popupContainer.startAnimation(showAnimation);
	}

	/**
	 * Create the popup.
	 *
	 * @return the OK button that a click listener needs to be added to.
	 */
	private Button createPopup(final CellPopupType type, final ViewGroup container) {
		// Replaces the overlay, the panel and the animations with fresh ones. Listeners created
		// earlier read these fields when they fire, so they always act on the newest popup.
		this.optionPopup = null;
		this.popupContainer = null;
		this.showAnimation = null;
		this.hideAnimation = null;

		this.optionPopup = (RelativeLayout) inflater.inflate(
				R.layout.article_option_popup, container, false);

		this.optionPopup.setLayoutParams(new ViewGroup.LayoutParams(displayMetrics.widthPixels,
				displayMetrics.heightPixels));

		this.popupContainer = null;
		this.popupContainer = (RelativeLayout) optionPopup
				.findViewById(R.id.article_option_popup_container);

		// The panel is the full screen width and 260dp high; the animations below move it between
		// the bottom edge and that height above it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				displayMetrics.widthPixels, AppUtils.dpToPx(activity, 260));

		this.popupContainer.setLayoutParams(params);

		// Moves the panel on Y from the screen height to 260dp above it. Example: height 1920 px
		// at density 3 is 780 px, so it moves from 1920 to 1140.
		this.showAnimation = new TranslateAnimation(0.0f, 0.0f,
				displayMetrics.heightPixels, displayMetrics.heightPixels
				- AppUtils.dpToPx(activity, 260));

		this.showAnimation.setDuration(200);
		this.showAnimation.setInterpolator(new LinearInterpolator());

		this.showAnimation.setRepeatMode(0);
		this.showAnimation.setRepeatCount(0);

		this.showAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				ApiClient.log(String.format("Animation Up Start (%s)", type));
				popupContainer.setDrawingCacheEnabled(true);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ApiClient.log(String.format("Animation Up End (%s)", type));
				RelativeLayout.LayoutParams endParams = new RelativeLayout.LayoutParams(
						displayMetrics.widthPixels, AppUtils.dpToPx(activity, 260));

				// Fixes the panel at its animated end position, because the translation alone does
				// not move the layout.
				endParams.topMargin = displayMetrics.heightPixels
						- AppUtils.dpToPx(activity, 260);

				popupContainer.setLayoutParams(endParams);

				popupContainer.setDrawingCacheEnabled(false);
			}
		});

		this.hideAnimation = new TranslateAnimation(0.0f, 0.0f,
				displayMetrics.heightPixels - AppUtils.dpToPx(activity, 260),
				displayMetrics.heightPixels);

		this.hideAnimation.setDuration(200);
		this.hideAnimation.setInterpolator(new LinearInterpolator());

		this.hideAnimation.setRepeatMode(0);
		this.hideAnimation.setRepeatCount(0);

		this.hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				ApiClient.log(String.format("Animation Down Start (%s)", type));
				popupContainer.setDrawingCacheEnabled(true);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ApiClient.log(String.format("Animation Down End (%s)", type));
				RelativeLayout.LayoutParams endParams = new RelativeLayout.LayoutParams(
						displayMetrics.widthPixels, AppUtils.dpToPx(activity, 260));

				endParams.topMargin = displayMetrics.heightPixels;

				popupContainer.setLayoutParams(endParams);

				// Removing the overlay and clearing optionPopup ends this popup; the next
				// createPopup builds a new one.
				rootLayout.removeView(optionPopup);

				popupContainer.setDrawingCacheEnabled(false);

				optionPopup = null;
			}
		});

		// Shares hideAnimation's path, but its end handler calls showOptionsPopup, which runs
		// createPopup again and replaces every popup field.
		this.dismissAnimation = new TranslateAnimation(0.0f, 0.0f,
				displayMetrics.heightPixels - AppUtils.dpToPx(activity, 260),
				displayMetrics.heightPixels);

		this.dismissAnimation.setDuration(200);
		this.dismissAnimation.setInterpolator(new LinearInterpolator());

		this.dismissAnimation.setRepeatMode(0);
		this.dismissAnimation.setRepeatCount(0);

		this.dismissAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				ApiClient.log(String.format("Animation Down Start (%s)", type));
				popupContainer.setDrawingCacheEnabled(true);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ApiClient.log(String.format("Animation Down End (%s)", type));

				RelativeLayout.LayoutParams endParams = new RelativeLayout.LayoutParams(
						displayMetrics.widthPixels, AppUtils.dpToPx(activity, 260));

				endParams.topMargin = displayMetrics.heightPixels;

				popupContainer.setLayoutParams(endParams);

				rootLayout.removeView(optionPopup);

				popupContainer.setDrawingCacheEnabled(false);

				optionPopup = null;

				showOptionsPopup(container, selectedCartItem, selectedArticle);
			}
		});

		final ScrollView scrollView = (ScrollView) popupContainer
				.findViewById(R.id.article_option_popup_scrollview);

		scrollView.setBackgroundColor(AppUtils.colorWithAlpha(alpha, Color.parseColor("#0075b1")));

		final TextView header = (TextView) popupContainer
				.findViewById(R.id.article_option_popup_header);

		// Only the OPTIONS type gets the options header; PORTIONS and the other values get the
		// portion header.
		header.setText(this
				.translate((type == CellPopupType.OPTIONS)
						? "ordering_options_choose_header"
						: "ordering_portion_choose_header"));

		ViewStyler.applyTopRoundedStyle(header, Color.parseColor("#0075b1"),
				this.textColor, this.cornerRadius,
				alpha);

		final Button optionsDone = (Button) popupContainer
				.findViewById(R.id.article_option_popup_button_done);

		optionsDone.setText(this.translate("global_button_done"));
		optionsDone.setTextColor(this.buttonTextColor);
		optionsDone.setBackgroundColor(this.buttonBackgroundColor);

		ViewStyler.applyPartialRoundedStyle(optionsDone,
				this.buttonBackgroundColor,
				this.cornerRadius, 1.0f, true, false);

		return optionsDone;
	}

	/**
	 * Lists the article's options as toggles on cartItem. Selecting adds or reuses a CartPortion,
	 * and deselecting removes it; if that empties the list, cartItem is dropped from the cart or
	 * from pendingItems, depending on its indent. Done appends cartItem to the cart even if no
	 * option was picked.
	 */
	public void showOptionsPopup(ViewGroup container, final OrderLine cartItem,
			final ArticleData article) {
		Button doneButton = this.createPopup(CellPopupType.OPTIONS, container);

		LinearLayout listView = (LinearLayout) popupContainer
				.findViewById(R.id.article_option_popup_list);

		doneButton.setVisibility(View.VISIBLE);

		if (article.options != null && article.options.length > 0)
			for (final ArticleOption option : article.options) {
				RelativeLayout row = (RelativeLayout) inflater.inflate(
						R.layout.article_option_popup_list_portion_option_cell,
						container, false);

				/* Text view for option name */
				TextView oName = (TextView) row
						.findViewById(R.id.article_option_popup_list_portion_cell_text);

				String optionLabelText;

				if (ApiClient.backofficeAppId == 515) {
					optionLabelText = String.format("%s (+ kr %.2f)",
							option.label,
							option.price);
				} else {
					optionLabelText = String.format("%s (+ \u20AC %.2f)",
							option.label,
							option.price);
				}

				oName.setText(optionLabelText);

				oName.setTextColor(this.textColor);

				ViewStyler.applyOutlinedStyle(oName,
						Color.WHITE, Color.BLACK, 1,
						this.cornerRadius,
						0.2f, 0.6f);

				// Each row starts unselected with tag 0, whatever options cartItem already holds.
				oName.setTag(R.string.cellSelectedTag, 0);

				// Unselected state

				oName.setBackgroundColor(AppUtils.colorWithAlpha(0.2f, Color.WHITE));

				// Add a click listener to the cell:

				oName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag stores 0 or 1 as an Integer; any value other than 0 counts as
						// selected.
						final boolean selected =
								(Integer)v.getTag(R.string.cellSelectedTag) != 0;

						final View buttonView = v;

						if (!selected) {
							// Add the option if it has not already been added.

							CartPortion dp = getOrAddPortion(option.optionId, cartItem, option);

							buttonView.setTag(R.string.cellSelectedTag, 1);

							int color = AppUtils.parseColorHex("2ECC71");

							buttonView.setBackgroundColor(AppUtils.colorWithAlpha(0.75f, color));
						} else {
							// Deselect
							CartPortion dp = getOrAddPortion(option.optionId, cartItem, option);

							cartItem.options.remove(dp);

							// A line with indent 0 or less is removed from the cart, while a child
							// line with positive indent is removed from pendingItems so
							// commitPendingItems skips it.
							if (cartItem.options.isEmpty() && cartItem.indent <= 0) {
								cart.remove(cartItem);
							} else if (cartItem.options.isEmpty() && cartItem.indent > 0) {
								// This is a portion's cartitem without options, remove.
								pendingItems.remove(cartItem);
							}

							int color = Color.WHITE;

							buttonView.setTag(R.string.cellSelectedTag, 0);
							buttonView.setBackgroundColor(AppUtils.colorWithAlpha(0.2f, color));
						}
					}
				});

				listView.addView(row);
			}

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupContainer.startAnimation(hideAnimation);

				cart.add(cartItem);

				// A child line with positive indent is also in pendingItems, so the commit finds
				// it in the cart that the line above just extended and sets it at its index; other
				// lines only need the rows recounted.
				if (cartItem.indent > 0) {
					commitPendingItems();
				}
				else {
					updateCellCounts();
				}

				selectedCartItem = null;
				selectedArticle = null;
			}
		});

		rootLayout.addView(optionPopup);

		popupContainer.startAnimation(showAnimation);
	}

	/**
	 * On a confirmed single tap, opens the slideshow for the article in the articleId field, which
	 * showDescriptionPopup sets. It returns false, so the tap is not reported as consumed.
	 */
	private class SlideshowTapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Opens the slideshow activity

			MainActivity.openSlideshow(activity,
					SlideshowActivity.ContentType.Article, articleId);
			return false;
		}
	}
}
