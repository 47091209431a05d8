/*
 * Turns server JSON objects into bean objects field by field. It uses org.json opt getters, so a
 * missing key gives a default rather than an error: an empty string for text, 0 for int and long,
 * and NaN for double. parseMovieBean also uses parseMovieSelectPhotos and parseMovieDramas to turn
 * nested arrays into lists of strings.
 */
package mobi.raltator.movie.android.utils;

import java.util.ArrayList;
import java.util.List;

import mobi.raltator.movie.android.biz.dataobject.MovieBean;
import mobi.raltator.movie.android.biz.dataobject.SearchHotWordBean;
import mobi.raltator.movie.android.biz.dataobject.YunyingDramaBean;
import mobi.raltator.movie.android.biz.dataobject.YunyingMovieBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	public static int i = 0;

	public static SearchHotWordBean parseSearchHotWordJson(JSONObject obj) throws JSONException {
		SearchHotWordBean bean = new SearchHotWordBean();
		bean.name = obj.optString("name");
		bean.rate = obj.optInt("rate");
		return bean;
	}

	public static YunyingMovieBean parseYunyingMovieJson(JSONObject obj) throws JSONException {
		YunyingMovieBean bean = new YunyingMovieBean();

		bean.setPid(obj.optString("pid"));
		bean.setName(obj.optString("name"));
		bean.setCover(obj.optString("cover"));
		bean.setRec_reason(obj.optString("rec_reason"));

		return bean;
	}

	public static YunyingDramaBean parseYunyingDramaJson(JSONObject obj) throws JSONException {
		YunyingDramaBean bean = new YunyingDramaBean();

		bean.setPid(obj.optString("pid"));
		bean.setName(obj.optString("name"));
		bean.setCover(obj.optString("cover"));
		bean.setRec_reason(obj.optString("rec_reason"));
		bean.setHasAll(obj.optInt("hasAll"));
		bean.setType(obj.optInt("type"));

		List<String> dramaPhotos = new ArrayList<String>();
		// A missing or non-array "photos" gives an empty list. Each element is taken as its string
		// form.
		JSONArray photos = obj.optJSONArray("photos");
		if (photos != null) {
			for (int i=0;i<photos.length();i++) {
				String aphoto = photos.optString(i);
				dramaPhotos.add(aphoto);
			}
		}

		List<String> dramaSeasons = new ArrayList<String>();
		// The "dramas" array is read the same way, one string per element, and becomes the bean's
		// dramas list.
		JSONArray seasons = obj.optJSONArray("dramas");
		if (seasons != null) {
			for (int i=0;i<seasons.length();i++) {
				String as = seasons.optString(i);
				dramaSeasons.add(as);
			}
		}

		bean.setDramas(dramaSeasons);
		bean.setPhotos(dramaPhotos);

		return bean;
	}

	public static MovieBean parseMovieBean(JSONObject obj) throws JSONException {
		MovieBean bean = new MovieBean();

		// The numeric "id" becomes the mid, while "pid" is kept as text.
		bean.setMid(obj.optLong("id"));
		bean.setPid(obj.optString("pid"));
		bean.setType(obj.optInt("mtype"));
		bean.setName(obj.optString("name"));
		bean.setOthername(obj.optString("othername"));
		bean.setPoster(obj.optString("poster"));

		bean.setDirector(obj.optString("director"));
		bean.setRegion(obj.optString("region"));
		bean.setTypes(obj.optString("types"));
		bean.setYear(obj.optString("year"));
		// A missing "rate" gives NaN rather than 0.
		bean.setRate(obj.optDouble("rate"));
		bean.setDesc(obj.optString("desc"));
		bean.setBlog(obj.optString("blog"));
		bean.setVideo_yugao(obj.optString("video_yugao"));
		bean.setVideo_baidupan(obj.optString("video_baidupan"));

		bean.setOthername(obj.optString("othername"));
		bean.setActors(obj.optString("actors"));

		// raw
		bean.setRselectedphotos_raw(obj.optString("rselectedphotos"));
		bean.setDramas_raw(obj.optString("dramas"));
		bean.setCurrentDrama(obj.optString("current_dramaid"));
		bean.setCurrentDramaOrder(obj.optString("current_dramaorder"));
		// 用于“下一集”
		bean.setNextDramaid(obj.optString("next_dramaid"));
		bean.setPreviewDramaid(obj.optString("preview_dramaid"));

		// "dramas_all" becomes 0 when it is absent.
		bean.setDramasall(obj.optInt("dramas_all"));

		JSONArray rselectedphotos = obj.optJSONArray("rselectedphotos");
		List<String> rselectedphotoList = parseMovieSelectPhotos(rselectedphotos);
		bean.setRselectedphotos(rselectedphotoList);

		JSONArray dramas = obj.optJSONArray("dramas");
		List<String> dramaList = parseMovieDramas(dramas);
		bean.setDramas(dramaList);

		return bean;
	}

	public static List<String> parseMovieSelectPhotos(JSONArray rselectedphotos) {
		List<String> rselectedphotoList = new ArrayList<String>();
		if (rselectedphotos != null) {
			for (int j=0;j<rselectedphotos.length();j++) {
				// Each element must be a JSON object. The list keeps its "key" field, or an empty
				// string when that field is missing.
				rselectedphotoList.add(rselectedphotos.optJSONObject(j).optString("key"));
			}
		}
		return rselectedphotoList;
	}

	public static List<String> parseMovieDramas(JSONArray dramas) {
		List<String> list = new ArrayList<String>();
		if (dramas != null) {
			for (int j=0;j<dramas.length();j++) {
				// Each element must be a JSON object. The list keeps its "drama_pid" field in
				// array order.
				list.add(dramas.optJSONObject(j).optString("drama_pid"));
			}
		}
		return list;
	}
}
