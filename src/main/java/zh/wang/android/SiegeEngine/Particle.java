package zh.wang.android.SiegeEngine;

/**
 * A point mass moved by its velocity, its acceleration and the forces gathered since the last
 * step. Damping is the share of velocity kept per second, so 1 keeps all of it.
 */
public class Particle {
	public SEVector3 position = new SEVector3(0, 0, 0);
	public SEVector3 velocity = new SEVector3(0, 0, 0);
	public SEVector3 acceleration = new SEVector3(0, 0, 0);
	SEVector3 forceAccum = new SEVector3(0, 0, 0);
	float inverseMass = 1.0f;
	float damping = 1.0f;

	public void setMass(float mass) {
		inverseMass = 1.0f / mass;
	}

	public void setDamping(float damping) {
		this.damping = damping;
	}

	public void setPosition(float x, float y, float z) {
		position.set(x, y, z);
	}

	public void setVelocity(float x, float y, float z) {
		velocity.set(x, y, z);
	}

	public void setAcceleration(float x, float y, float z) {
		acceleration.set(x, y, z);
	}

	public void clearAccumulator() {
		forceAccum.set(0, 0, 0);
	}

	/**
	 * Moves the particle on by duration seconds: position by velocity, then velocity by the
	 * acceleration and the gathered forces, then damping. A step of 0 or less changes nothing.
	 */
	public void integrate(float duration) {
		if (duration <= 0.0f) return;

		position.addScaledVector(velocity, duration);

		velocity.addScaledVector(acceleration, duration);
		velocity.addScaledVector(forceAccum, inverseMass * duration);
		float kept = (float) Math.pow(damping, duration);
		velocity.set(velocity.x * kept, velocity.y * kept, velocity.z * kept);

		clearAccumulator();
	}
}
