/*
 * Reads a playlist file line by line, keeping every line in order and collecting lines that begin
 * with "http" as segment links, then writes a local copy of that playlist beside the input. parse
 * must run before build, because build walks the two lists that parse fills. Both lists only grow,
 * so parsing twice on one instance appends to them.
 */
package mobi.raltator.movie.android.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import mobi.raltator.framwork.utils.L;

public class M3U8Parser {
	private List<String> lines = new ArrayList<String>();
	private List<String> videoLinks = new ArrayList<String>();

	public List<String> getVideoLinks() {
		return this.videoLinks;
	}

	public void parse( File file) {
		InputStream is = null;

		try {
			if (file != null) {
				is = new FileInputStream(file);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));

				String line = "";
				while ((line = reader.readLine()) != null) {
					lines.add(line);
					// The "http" prefix alone decides. Tag lines and relative segment paths never
					// start with it, so they are kept only in lines.
					if (!line.startsWith("#") && line.length() > 0 && line.startsWith("http")) {
						videoLinks.add(line);
					}
				}
				is.close();
			}

		} catch (FileNotFoundException e) {
			L.e(e);

		} catch (IOException ex) {
			L.e(ex);
		} finally {
			if (file != null && is != null) {
				try {
					is.close();
				} catch (IOException e) {
					L.e(e);
				}
			}
		}

	}

	// Writes a "_local.m3u8" copy in which every segment link is replaced by ts_<n>.ts
	public void build(File inFile) {
		if (lines != null && lines.size() > 0) {
			// With input /x/a.m3u8 the output is /x/a_local.m3u8. replace acts on every ".m3u8" in
			// the absolute path, directories included.
			File file = new File(inFile.getAbsolutePath().replace(".m3u8",
					"_local.m3u8"));
			FileWriter fw = null;
			BufferedWriter bw = null;
			try {
				fw = new FileWriter(file);
				bw = new BufferedWriter(fw);
				int count = 0;
				for (int i = 0; i < lines.size(); i++) {
					// Matching is by content, so a repeated link is replaced each time and takes
					// the next number. For example, links A, B, A become ts_0.ts, ts_1.ts,
					// ts_2.ts.
					if (videoLinks.contains(lines.get(i))) {
						bw.write("ts_" + count + ".ts");
						bw.newLine();
						count++;
					} else {
						bw.write(lines.get(i));
						bw.newLine();
					}
				}
				bw.flush();
			} catch (FileNotFoundException e) {
				L.e(e);
			} catch (IOException ex) {
				L.e(ex);
			} finally {
				try {
					if (bw != null) {
						bw.close();
					}
					if (fw != null) {
						fw.close();
					}
				} catch (IOException ex) {
					L.e(ex);
				}
			}

		}

	}
}
