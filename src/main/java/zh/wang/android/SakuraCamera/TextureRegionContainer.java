/*
 * Builds four parallel lists of texture regions, adding one entry to each list in turn, so every
 * list ends with four entries and index i in one list goes with index i in the others. The four
 * groups repeat one layout against a 1024 by 1024 sheet at different offsets.
 */
package zh.wang.android.SakuraCamera;

import java.util.ArrayList;

import zh.wang.android.GLlib.framework.gl.TextureRegion;

public class TextureRegionContainer {
    public static int manjusaka_texture_max;
	
	/**
	 * Field initializers run before the constructor body, so every region below is built with
	 * these 1024 values; changing them changes the sheet size passed to all regions.
	 */
	public float sprite_width = 1024.0f;
	public float sprite_height = 1024.0f;
	
	public float moon_width = 1024.0f;
	public float moon_height = 1024.0f;

	ArrayList<TextureRegion> hanabira_list = new ArrayList<TextureRegion>();
	ArrayList<TextureRegion> sakuraBG_list = new ArrayList<TextureRegion>();
	ArrayList<TextureRegion> sakuraFlower_list = new ArrayList<TextureRegion>();
	ArrayList<TextureRegion> sakuraTen_list = new ArrayList<TextureRegion>();

	public TextureRegionContainer() {

		// Group 0 is group 1 with 500 added to all four leading numbers, e.g. hanabira 100, 200,
		// 0, 100 becomes 600, 700, 500, 600.
		hanabira_list.add(new TextureRegion( 600.0f, 700.0f, 500.0f, 600.0f, sprite_width, sprite_height) );
		sakuraTen_list.add(new TextureRegion( 500.0f, 600.0f, 500.0f, 600.0f, sprite_width, sprite_height));

		sakuraBG_list.add(new TextureRegion( 700.0f, 1000.0f, 500.0f, 950.0f, sprite_width, sprite_height));
		sakuraFlower_list.add(new TextureRegion( 500.0f, 700.0f, 600.0f, 800.0f, sprite_width, sprite_height));

		// Group 1 is the base layout the other three groups are offset from.
		hanabira_list.add(new TextureRegion( 100.0f, 200.0f, 0.0f, 100.0f, sprite_width, sprite_height));
		sakuraTen_list.add(new TextureRegion( 0.0f, 100.0f, 0.0f, 100.0f, sprite_width, sprite_height));

		sakuraBG_list.add(new TextureRegion( 200.0f, 500.0f, 0.0f, 450.0f, sprite_width, sprite_height));
		sakuraFlower_list.add(new TextureRegion( 0.0f, 200.0f, 100.0f, 300.0f, sprite_width, sprite_height));

		// Group 2 adds 500 only to the last two leading numbers of group 1, e.g. sakuraTen 0, 100,
		// 0, 100 becomes 0, 100, 500, 600.
		hanabira_list.add(new TextureRegion( 100.0f, 200.0f, 500.0f, 600.0f, sprite_width, sprite_height));
		sakuraTen_list.add(new TextureRegion( 0.0f, 100.0f, 500.0f, 600.0f, sprite_width, sprite_height));

		sakuraBG_list.add(new TextureRegion( 200.0f, 500.0f, 500.0f, 950.0f, sprite_width, sprite_height));
		sakuraFlower_list.add(new TextureRegion( 0.0f, 200.0f, 600.0f, 800.0f, sprite_width, sprite_height));

		// Group 3 adds 500 only to the first two leading numbers of group 1.
		hanabira_list.add(new TextureRegion( 600.0f, 700.0f, 0.0f, 100.0f, sprite_width, sprite_height));
		sakuraTen_list.add(new TextureRegion( 500.0f, 600.0f, 0.0f, 100.0f, sprite_width, sprite_height));

		sakuraBG_list.add(new TextureRegion( 700.0f, 1000.0f, 0.0f, 450.0f, sprite_width, sprite_height));
		sakuraFlower_list.add(new TextureRegion( 500.0f, 700.0f, 100.0f, 300.0f, sprite_width, sprite_height));
	}
}
