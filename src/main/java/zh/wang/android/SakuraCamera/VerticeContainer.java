/*
 * Builds and animates the falling-sakura overlay: quads for petals, whole flowers and small
 * blossoms, plus one background image drawn twice. The constructor only stores the GL graphics,
 * context and texture container. load_vertices must run afterwards to create FlowerPetal and
 * SakuraBG, whose constructors read those fields and the screen size and theme index held in
 * CameraView statics. FlowerPetal keeps 25 particles in parallel arrays split into three index
 * ranges. Its update advances each particle by the time since its last step and respawns it above
 * the screen once it falls past the bottom, and its draw renders each range with its own quad.
 * SakuraBG draws its textured quad into two screen regions chosen by orientation.
 */
package zh.wang.android.SakuraCamera;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import zh.wang.android.GLlib.framework.gl.ScreenRegion;
import zh.wang.android.GLlib.framework.gl.Vertices3;
import zh.wang.android.GLlib.framework.impl.GLGraphics;
import zh.wang.android.GLlib.framework.impl.GLObjectHelper;
import zh.wang.android.SiegeEngine.Particle;
import zh.wang.android.SiegeEngine.SEVector3;
import zh.wang.android.tools.ProgramStartTimeUtils;

public class VerticeContainer {

	GLGraphics glGraphics;
	GLObjectHelper mGLObjectHelper;
	Context context;
	TextureRegionContainer textureRegionContainer;
	String tag = this.toString();

	int vwidth, vheight;
	int widthScaledByHeight;

	/**
	 * Degree-to-radian factor, pi/180; TO_DEGREES below is its inverse, 180/pi.
	 */
	public static float TO_RADIANS = 0.017453294f;
	public static float TO_DEGREES = 57.295776f;

	Random r = new Random();

	/**
	 * Two triangles, 0-1-2 and 2-3-0, sharing the 0-2 diagonal, so four vertices make one quad.
	 */
	short[] default_indices = { 0, 1, 2, 2, 3, 0 };
	// 坐标+颜色+纹理
	float[] default_vertices2 = {
			0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f,
			0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f,
			0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f,
			0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f
	};
	// 坐标+颜色+纹理
	float[] default_vertices3_no_normal = {
			0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f,
			0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f,
			0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f,
			0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f
	};
	// 坐标+颜色+法线
	float[] default_vertices3_no_texture = {
			0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
			0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
			0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
			0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f
	};
	// 坐标+颜色
	float[] default_vertices3_no_texture_no_normal = {
			0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f,
			0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f,
			0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f,
			0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f
	};
	// 坐标+颜色+纹理+法线
	float[] default_vertices3 = {
			0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
			0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f,
			0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
			0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f
	};

	/**
	 * Both stay null until load_vertices runs.
	 */
	public FlowerPetal flowerPetal;
	public SakuraBG sakuraBG;

	/**
	 * All per-particle arrays are indexed 0 to flower_max-1, and index i in each array describes
	 * the same particle.
	 */
	class FlowerPetal {
		

		int flower_max = 25;
		int flower_point_number = flower_max;
		/**
		 * With flower_max 25 these give flower_number 15 and flowerPetal_number 10, so the ranges
		 * hold 10 petals, 5 flowers and 10 small blossoms.
		 */
		int flower_number = (int)(flower_max * 0.6f);
		int flowerPetal_number = (int)(flower_max * 0.40f);
		
		// start from up to down
		float _startY = CameraView.SCREEN_HEIGHT_CURRENT * 1.1f;
		/**
		 * Recycling threshold, a tenth of the screen height below zero; for example, height 800
		 * gives -80. It is evaluated once when FlowerPetal is built, so it keeps the height from
		 * that moment.
		 */
		float _endY = CameraView.SCREEN_HEIGHT_CURRENT * -0.1f;

		float[] rotateY = new float[flower_max];
		float[] rotateZ = new float[flower_max];
		float[] rotateY_speed = new float[flower_max];
		float[] rotateZ_speed = new float[flower_max];

		long[] start_time = new long[flower_max];

		/**
		 * Half-extents of the petal quad; the small-blossom quad uses half of these and the flower
		 * quad twice, giving quads 30x30, 15x15 and 60x60 units across.
		 */
		float flowerPetal_size_x = 15;
		float flowerPetal_size_y = 15;

		Particle[] particle = new Particle[flower_max];

		SEVector3 minusY = new SEVector3(-75, 0, 0);
		SEVector3 plusY = new SEVector3(75, 0, 0);

		Vertices3 flowerPetal_vertices;
		Vertices3 flowerTen_vertices;
		Vertices3 flower_vertices;

		/**
		 * CameraView's screen width must be positive before this runs, since the spawn methods
		 * pass it to Random.nextInt, which throws on zero or less.
		 */
		public FlowerPetal() {

			flowerPetal_vertices = new Vertices3(glGraphics.getGL(), 4, 6, true,
					true, false);

			// Each vertex takes 9 floats from this array: position (3), color (4) and texture
			// coordinates (2).
			flowerPetal_vertices.setVertices(default_vertices3_no_normal, 0);
			flowerPetal_vertices.setIndices(default_indices, 0, 6);

			// The theme dialog offers four choices, so themeIndex 0 to 3 picks a texture; any
			// other value leaves the quad without a texture region.
			if (CameraView.themeIndex < 4) {
				flowerPetal_vertices
						.setTextureRegion(textureRegionContainer.hanabira_list
								.get(CameraView.themeIndex));
			}

			flowerPetal_vertices.setX(-flowerPetal_size_x, flowerPetal_size_x);
			flowerPetal_vertices.setY(-flowerPetal_size_y, flowerPetal_size_y);

			flowerTen_vertices = new Vertices3(glGraphics.getGL(), 4, 6, true,
					true, false);

			flowerTen_vertices.setVertices(default_vertices3_no_normal, 0);
			flowerTen_vertices.setIndices(default_indices, 0, 6);

			if (CameraView.themeIndex < 4) {
				flowerTen_vertices
						.setTextureRegion(textureRegionContainer.sakuraTen_list
								.get(CameraView.themeIndex));
			}

			flowerTen_vertices.setX(-flowerPetal_size_x / 2f,
					flowerPetal_size_x / 2f);
			flowerTen_vertices.setY(-flowerPetal_size_y / 2f,
					flowerPetal_size_y / 2f);

			flower_vertices = new Vertices3(glGraphics.getGL(), 4, 6, true,
					true, false);

			flower_vertices.setVertices(default_vertices3_no_normal, 0);
			flower_vertices.setIndices(default_indices, 0, 6);

			if (CameraView.themeIndex < 4) {
				flower_vertices
						.setTextureRegion(textureRegionContainer.sakuraFlower_list
								.get(CameraView.themeIndex));
			}

			flower_vertices.setX(-flowerPetal_size_x * 2f, flowerPetal_size_x * 2f);
			flower_vertices.setY(-flowerPetal_size_y * 2f, flowerPetal_size_y * 2f);

			int i;

			// petals: [0, flowerPetal_number), flowers: [flowerPetal_number, flower_number), ten: [flower_number, flower_max)
			for (i = 0; i < flowerPetal_number; ++i) {
				particle[i] = new Particle();
				setInitParamHanabira(i);
				createHanabira(i);
			}
			for (i = flowerPetal_number; i < flower_number; ++i) {
				particle[i] = new Particle();
				setInitParamFlower(i);
				createFlower(i);
			}
			for (i = flower_number; i < flower_max; ++i) {
				particle[i] = new Particle();
				setInitParamFlowerTen(i);
				createFlowerTen(i);
			}

		}

		/**
		 * Places particle i above the visible area, with x in [0, width) and y in [height,
		 * 2*height), a y velocity of -80 to -99 and an x acceleration of -7 to 6. For example,
		 * height 800 and nextFloat 0.25 give y = 1000. Resetting start_time makes the next update
		 * integrate only from now, not from the particle's previous life.
		 */
		public void createHanabira(int i) {
			start_time[i] = ProgramStartTimeUtils.getTimeFromProgramStart();

			particle[i].setMass(1.0f); // 1.0kg
			particle[i].setDamping(1.0f);

			particle[i].setPosition(
					r.nextInt(CameraView.SCREEN_WIDTH_CURRENT), CameraView.SCREEN_HEIGHT_CURRENT
							* r.nextFloat() + CameraView.SCREEN_HEIGHT_CURRENT, 0.0f);
			particle[i].setVelocity(0.0f,
					(r.nextInt(20) + 80) * -1, 0.0f);
			particle[i].setAcceleration(r.nextInt(14) - 7, 0.0f, 0.0f);

			particle[i].clearAccumulator();
		}

		private void setInitParamHanabira(int i) {
			rotateY[i] = 0;
			rotateZ[i] = r.nextFloat() * 360;
			rotateY_speed[i] = 0;
			// Spin is added once per update call, 30 to 60 each time, so the spin rate follows how
			// often update runs rather than elapsed time.
			rotateZ_speed[i] = r.nextFloat() * 30 + 30;
		}

		/**
		 * Same spawn area and sideways acceleration as createHanabira, but falls faster, with a y
		 * velocity of -90 to -109.
		 */
		public void createFlower(int i) {
			start_time[i] = ProgramStartTimeUtils.getTimeFromProgramStart();

			particle[i].setMass(1.0f); // 1.0kg
			particle[i].setDamping(1.0f);

			particle[i].setPosition(
					r.nextInt(CameraView.SCREEN_WIDTH_CURRENT), CameraView.SCREEN_HEIGHT_CURRENT
							* r.nextFloat() + CameraView.SCREEN_HEIGHT_CURRENT, 0.0f);
			particle[i].setVelocity(0.0f,
					(r.nextInt(20) + 90) * -1, 0.0f);
			particle[i].setAcceleration(r.nextInt(14) - 7, 0.0f, 0.0f);

			particle[i].clearAccumulator();
		}

		private void setInitParamFlower(int i) {
			rotateY[i] = 0;
			rotateZ[i] = r.nextFloat() * 360;
			rotateY_speed[i] = 0;
			// Flowers spin more slowly than petals, 10 to 30 per update.
			rotateZ_speed[i] = r.nextFloat() * 20 + 10;
		}

		/**
		 * Slowest fall, -70 to -89, with a wider sideways acceleration range of -12 to 11.
		 */
		public void createFlowerTen(int i) {
			start_time[i] = ProgramStartTimeUtils.getTimeFromProgramStart();

			particle[i].setMass(1.0f); // 1.0kg
			particle[i].setDamping(1.0f);

			particle[i].setPosition(
					r.nextInt(CameraView.SCREEN_WIDTH_CURRENT), CameraView.SCREEN_HEIGHT_CURRENT
							* r.nextFloat() + CameraView.SCREEN_HEIGHT_CURRENT, 0.0f);
			particle[i].setVelocity(0.0f,
					(r.nextInt(20) + 70) * -1, 0.0f);
			particle[i]
					.setAcceleration(r.nextInt(24) - 12, 0.0f, 0.0f);

			particle[i].clearAccumulator();
		}

		private void setInitParamFlowerTen(int i) {
			rotateY[i] = 0;
			rotateZ[i] = r.nextFloat() * 360;
			rotateY_speed[i] = 0;
			// Small blossoms keep their random starting angle and never spin.
			rotateZ_speed[i] = 0;
		}

		/**
		 * Binds each group's quad once and reuses it for every particle in that range, so the
		 * three loops must match the index ranges the constructor filled.
		 */
		public void draw(GL10 g) {

			flowerPetal_vertices.bind_no_param_change();

			int i;
			for (i = 0; i < flowerPetal_number; ++i) {

				// The push/pop pair keeps each particle's translation and rotations from building
				// onto the next particle or onto later drawing.
				g.glPushMatrix();
				g.glTranslatef(particle[i].position.x, particle[i].position.y,
						particle[i].position.z);

				// The Y rotation is multiplied in before Z, so vertices are turned about Z in the
				// quad's own frame first, then about Y.
				g.glRotatef(rotateY[i] * TO_RADIANS, 0, 1, 0);

				g.glRotatef(rotateZ[i] * TO_RADIANS, 0, 0, 1);

				flowerPetal_vertices.draw(GL10.GL_TRIANGLES, 0, 6);

				g.glPopMatrix();
			}

			flower_vertices.bind_no_param_change();
			for (i = flowerPetal_number; i < flower_number; ++i) {

				g.glPushMatrix();
				g.glTranslatef(particle[i].position.x, particle[i].position.y,
						particle[i].position.z);

				g.glRotatef(rotateY[i] * TO_RADIANS, 0, 1, 0);

				g.glRotatef(rotateZ[i] * TO_RADIANS, 0, 0, 1);

				flower_vertices.draw(GL10.GL_TRIANGLES, 0, 6);

				g.glPopMatrix();
			}

			flowerTen_vertices.bind_no_param_change();
			for (i = flower_number; i < flower_max; ++i) {

				g.glPushMatrix();
				g.glTranslatef(particle[i].position.x, particle[i].position.y,
						particle[i].position.z);

				g.glRotatef(rotateY[i] * TO_RADIANS, 0, 1, 0);

				g.glRotatef(rotateZ[i] * TO_RADIANS, 0, 0, 1);

				flowerTen_vertices.draw(GL10.GL_TRIANGLES, 0, 6);

				g.glPopMatrix();
			}

		}

		/**
		 * Each particle reads the clock separately, so later particles in a loop see a slightly
		 * later time; integrate receives the elapsed clock value divided by 1000.
		 */
		public void update() {

			int i;
			for (i = 0; i < flowerPetal_number; ++i) {

				long t = ProgramStartTimeUtils.getTimeFromProgramStart();
				long duration = (t - start_time[i]);
				particle[i].integrate(duration / 1000f);

				rotateY[i] += rotateY_speed[i];
				rotateZ[i] += rotateZ_speed[i];

				// Saving t makes the next step cover only the gap since this one; without it every
				// step would re-integrate the whole time since spawn.
				start_time[i] = t;

				// The particle is respawned above the screen, with fresh rotation and physics, in
				// the same call that moves it past _endY.
				if (particle[i].position.y < _endY) {
					setInitParamHanabira(i);
					createHanabira(i);
				}

			}

			for (i = flowerPetal_number; i < flower_number; ++i) {

				long t = ProgramStartTimeUtils.getTimeFromProgramStart();
				long duration = (t - start_time[i]);
				particle[i].integrate(duration / 1000f);

				rotateY[i] += rotateY_speed[i];
				rotateZ[i] += rotateZ_speed[i];

				start_time[i] = t;

				if (particle[i].position.y < _endY) {
					setInitParamFlower(i);
					createFlower(i);
				}

			}

			for (i = flower_number; i < flower_max; ++i) {

				long t = ProgramStartTimeUtils.getTimeFromProgramStart();
				long duration = (t - start_time[i]);
				particle[i].integrate(duration / 1000f);

				rotateY[i] += rotateY_speed[i];
				rotateZ[i] += rotateZ_speed[i];

				start_time[i] = t;

				if (particle[i].position.y < _endY){
					setInitParamFlowerTen(i);
					createFlowerTen(i);
				}

			}

		}

	}

	/**
	 * One textured quad is drawn twice, fitted to a different ScreenRegion each time; both regions
	 * are fixed at construction from the current orientation and screen size.
	 */
	class SakuraBG {
		/**
		 * The field initializer runs before the constructor body and uses the outer instance's
		 * glGraphics, so that must already be set.
		 */
		Vertices3 vertices = new Vertices3(glGraphics.getGL(), 4, 6, true, true, false);
		ScreenRegion sr1;
		ScreenRegion sr2;
		ScreenRegion sr3;
		
		public SakuraBG() {

			vertices.setVertices(default_vertices3_no_normal, 0);
			vertices.setIndices(default_indices, 0, 6);
			if (CameraView.themeIndex < 4) {
				vertices.setTextureRegion(textureRegionContainer.sakuraBG_list.get(CameraView.themeIndex));
			}

			// This uses integer arithmetic: on a 720x1280 portrait screen, sr1 gets 720*4/7 = 411
			// and 1280/5*2 = 512, with the division truncating before the doubling.
			if (isPortrait()){
				sr1 = new ScreenRegion(0,
						(CameraView.SCREEN_WIDTH_CURRENT * 4 / 7), CameraView.SCREEN_HEIGHT_CURRENT
								/ 5 * 2, CameraView.SCREEN_HEIGHT_CURRENT);
				sr2 = new ScreenRegion(CameraView.SCREEN_WIDTH_CURRENT,
						(CameraView.SCREEN_WIDTH_CURRENT * 3 / 5), CameraView.SCREEN_HEIGHT_CURRENT * 3 / 5, CameraView.SCREEN_HEIGHT_CURRENT);
			} else{
				// For example, on a 1280x720 landscape screen, sr1 gets 1280*2/7 = 365 and 720/6 =
				// 120.
				sr1 = new ScreenRegion(0,
						(CameraView.SCREEN_WIDTH_CURRENT * 2 / 7), CameraView.SCREEN_HEIGHT_CURRENT
								/ 6, CameraView.SCREEN_HEIGHT_CURRENT);
				sr2 = new ScreenRegion(CameraView.SCREEN_WIDTH_CURRENT,
						(CameraView.SCREEN_WIDTH_CURRENT * 5 / 7), CameraView.SCREEN_HEIGHT_CURRENT/6, CameraView.SCREEN_HEIGHT_CURRENT);
			}
		}

		/**
		 * Binds once, then redraws the same quad after switching its region, with each draw in its
		 * own push/pop pair.
		 */
		public void draw(GL10 g) {
			
			g.glPushMatrix();

			vertices.bind_no_param_change();
			
			vertices.setScreenRegion(sr1);
			vertices.draw(GL10.GL_TRIANGLES, 0, 6);
			
			g.glPopMatrix();

			g.glPushMatrix();
			
			vertices.setScreenRegion(sr2);
			vertices.draw(GL10.GL_TRIANGLES, 0, 6);
			
			g.glPopMatrix();
			
		}

	}

	/**
	 * Only stores dependencies and creates the GL object helper; no geometry exists until
	 * load_vertices.
	 */
	public VerticeContainer(Context context, GLGraphics glGraphics,
			TextureRegionContainer textureRegionContainer) {

		this.context = context;
		this.glGraphics = glGraphics;
		this.textureRegionContainer = textureRegionContainer;

		mGLObjectHelper = new GLObjectHelper(glGraphics.getGL());

	}

	/**
	 * Builds new FlowerPetal and SakuraBG objects from the current theme index, orientation and
	 * screen size, replacing any earlier ones, so calling it again picks up changes to those
	 * values.
	 */
	public void load_vertices() {

		vwidth = CameraView.VIEWPORT_WIDTH;
		vheight = CameraView.VIEWPORT_HEIGHT;

		flowerPetal = new FlowerPetal();
		sakuraBG = new SakuraBG();
	}
	
	/**
	 * Reads the orientation from the context given to the constructor; SakuraBG treats any value
	 * other than portrait as the landscape layout.
	 */
	private boolean isPortrait() {
	    return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
}
