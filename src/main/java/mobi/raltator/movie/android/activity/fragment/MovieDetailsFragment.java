/*
 * Shows the details of one movie passed in the fragment arguments under "movie". onCreate reads
 * that bean and builds the poster loading options once. After onCreateView inflates the layout,
 * onViewCreated copies the bean's fields into the text views and starts the poster load through
 * the shared ImageLoader. When the argument is missing, every view is left as the layout defines
 * it.
 */
package mobi.raltator.movie.android.activity.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.biz.dataobject.MovieBean;
import mobi.raltator.movie.android.utils.CommonUtils;

import roboguice.inject.InjectView;

public class MovieDetailsFragment extends BaseRoboSupportFragment {

	@InjectView(R.id.detail_poster)
	ImageView posterView;
	@InjectView(R.id.detail_othername)
	TextView othernameView;
	@InjectView(R.id.detail_year)
	TextView yearView;
	@InjectView(R.id.detail_region)
	TextView regionView;
	@InjectView(R.id.detail_types)
	TextView typesView;
	@InjectView(R.id.detail_rate)
	TextView rateView;
	@InjectView(R.id.detail_actors)
	TextView actorsView;

	@InjectView(R.id.detail_desc)
	TextView descView;

	View rootView = null;

	MovieBean movieBean;

	DisplayImageOptions options = null;

	static MovieDetailsFragment newInstance() {
		MovieDetailsFragment f = new MovieDetailsFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceSate) {
		super.onCreate(savedInstanceSate);
		movieBean = (MovieBean) getArguments().getParcelable("movie");
		// Shows the grey background while the poster loads, for an empty address and on failure,
		// and caches in memory and on disk; RGB_565 takes two bytes per pixel instead of four and
		// has no transparency.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading()
				.cacheInMemory()
				.cacheOnDisc()
				.showStubImage(R.drawable.default_grey_bg)
				.showImageForEmptyUri(R.drawable.default_grey_bg)
				.showImageOnFail(R.drawable.default_grey_bg)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_movie_details, container,
				false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The superclass call comes first, before any annotated view is used below.
		super.onViewCreated(view, savedInstanceState);

		if (movieBean != null) {
			ImageLoader.getInstance().displayImage(
					CommonUtils
							.getImageURL(movieBean.getPoster(), "home_cover"),
					posterView, options);
			othernameView.setText(movieBean.getOthername());
			yearView.setText(movieBean.getYear());
			regionView.setText(movieBean.getRegion());
			typesView.setText(movieBean.getTypes());
			// Concatenating with "" hands setText a String whatever type the rate has.
			rateView.setText("" + movieBean.getRate());
			actorsView.setText(movieBean.getActors());
			// The description is parsed as HTML, so its markup is rendered instead of shown as
			// tags.
			descView.setText(Html.fromHtml(movieBean.getDesc()));
		}

	}

}
