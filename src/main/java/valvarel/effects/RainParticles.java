package valvarel.effects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.NumberUtils;

/**
 * A particle emitter that draws falling rain. Each particle is drawn at several grid positions, which are
 * re-randomized every time the particle completes its progress.
 * @see CustomParticleEmitter
 */
public final class RainParticles extends CustomParticleEmitter 
{
	/** Rectangle used to test for particle culling. */
	private Rectangle cullingArea;
	/** The width of the animation pool. */
	private float width;
	/** The height of the animation pool. */
	private float height;
	
	/** X coordinate of the first vertex of the particle's square. */
	private float x1;
	/** X coordinate of the second vertex of the particle's square. */
	private float x2;
	/** X coordinate of the third vertex of the particle's square. */
	private float x3;
	/** X coordinate of the fourth vertex of the particle's square. */
	private float x4;
	
	/** Y coordinate of the first vertex of the particle's square. */
	private float y1;
	/** Y coordinate of the second vertex of the particle's square. */
	private float y2;
	/** Y coordinate of the third vertex of the particle's square. */
	private float y3;
	/** Y coordinate of the fourth vertex of the particle's square. */
	private float y4;
	
	/** The constant X movement value each particle follows. */
	private float particleMovementX;
	/** The constant Y movement value each particle follows. */
	private float particleMovementY;
	
	/** The width of the portion of the animation pool occupied by each position. */
	private float positionWidth;
	/** The height of the animation pool occupied by each position. */
	private float positionHeight;
	/** The maximum value a position index of this particle can hold. */
	private short maxPosition;
	/** The number of particle positions along the X axis. */
	private short horizontalPositions = 181;
	/** The number of particle positions along the Y axis. */
	private short verticalPositions = 181;
	/** The grid position index of every duplicate of every particle. */
	private final short[] particlePositions;
	/** The texture mesh that should be drawn. */
	private final float[] textureVertices = new float[20];
	/** The amount of active particles that should be rendered. */
	private int activeCount;
	
	/** Initializes a new instance of the {@code RainParticles} class with a particle pool. */
	public RainParticles(final int particleCount, final int duplicationCount) 
	{	
		//Inherit all the particle values
		super(particleCount, duplicationCount);
		
		//Initialize additional particle properties.		
		particlePositions = new short[particleCount * duplicationCount];
		
		//Sets the active count to the amount of particles in the pool.
		activeCount = particleCount;
	}
	
	/** Sets the total active particle count. */
	public void setActiveCount(final int activeCount)
	{
		// This must not exceed the particleCount given to the constructor, because
		// particlePositions holds only particleCount × duplicationCount entries. Only the first
		// activeCount particles are advanced and drawn. The rest keep their state.
		this.activeCount = activeCount;
	}
	
	/** @return The total active particle count. */
	public int getActiveCount()
	{
		return activeCount;
	}
	
	/** Sets a culling {@code Rectangle} for all particles in order to restrict particles that don't have to be drawn. */
	public void setCullingArea(final Rectangle cullingArea)
	{
		this.cullingArea = cullingArea;
	}
	
	/** @return The culling area that tests for whether particles should be drawn. */
	public Rectangle getCullingArea()
	{
		return cullingArea;
	}
	
	/** @return The texture mesh of all the particles which should be rendered. */
	public float[] getTextureVertices()
	{
		// This is the live array that draw rewrites for every duplicate, so after drawing it holds
		// the last quad drawn.
		return textureVertices;
	}
	
	/** Sets the width of the animation pool. */
	public void setWidth(final float width)
	{
		this.width = width;
	}
	
	/** Sets the height of the animation pool. */
	public void setHeight(final float height)
	{
		this.height = height;
	}
	
	/** Sets the width and height of the animation pool. */
	public void setSize(final float width, final float height)
	{
		this.width = width;
		this.height = height;
	}
	
	/** @return The width of the animation pool. */
	public float getWidth()
	{
		return width;
	}
	
	/** @return The height of the animation pool. */
	public float getHeight()
	{
		return height;
	}
	
	/** Sets the amount of pixels each particle will travel on the X axis. */
	public void setParticleMovementX(final float particleMovementX)
	{
		this.particleMovementX = particleMovementX;
	}
	
	/** Sets the amount of pixels each particle will travel on the Y axis. */
	public void setParticleMovementY(final float particleMovementY)
	{
		this.particleMovementY = particleMovementY;
	}
	
	/** Sets the amount of pixels each particle will travel for both axes. */
	public void setParticleMovement(final float particleMovementX, final float particleMovementY)
	{
		this.particleMovementX = particleMovementX;
		this.particleMovementY = particleMovementY;
	}
	
	/** Sets the amount of pixels each particle will travel for both axes. */
	public void setParticleMovement(final float particleMovement)
	{
		particleMovementX = particleMovement;
		particleMovementY = particleMovement;
	}
	
	/** @return The amount of pixels each particle will travel on the X axis. */
	public float getParticleMovementX()
	{
		return particleMovementX;
	}
	
	/** @return The amount of pixels each particle will travel on the Y axis. */
	public float getParticleMovementY()
	{
		return particleMovementY;
	}
	
	/** Sets the number of particle positions on the X axis. */
	public void setHorizontalPositions(final short horizontalPositions)
	{
		this.horizontalPositions = horizontalPositions;
	}
	
	/** Sets the number of particle positions on the Y axis. */
	public void setVerticalPositions(final short verticalPositions)
	{
		this.verticalPositions = verticalPositions;
	}
	
	/** Sets the number of particle positions on both the X and Y axes. */
	public void setPositions(final short horizontalPositions, final short verticalPositions)
	{
		this.horizontalPositions = horizontalPositions;
		this.verticalPositions = verticalPositions;
	}
	
	/** Sets the number of particle positions on both the X and Y axes. */
	public void setPositions(final short positions)
	{
		// updateData stores the product of both counts in a short, so it must stay at or below
		// 32767. The default 181 × 181 = 32761 just fits, while 182 × 182 = 33124 would wrap.
		this.horizontalPositions = positions;
		this.verticalPositions = positions;
	}
	
	/** @return The number of particle positions on the X axis. */
	public short getHorizontalPositions()
	{
		return horizontalPositions;
	}
	
	/** @return The number of particle positions on the Y axis. */
	public short getVerticalPositions()
	{
		return verticalPositions;
	}
	
	/** 
	 * Initializes the particle pool to have random positions and an optionally random progress.
	 */
	public void initialize(final boolean randomizeProgress)
	{
		//Re-primes data if data has changed that needs to be reset to preserve rendering.
		updateData();
		
		float maxProgress;
		
		final float[] particleProgresses = this.particleProgresses;
		final short[] particlePositions = this.particlePositions;
		final int duplicationCount = this.duplicationCount;
		// This is read after updateData, so it reflects the current grid size.
		final int maxPosition = this.maxPosition;
		
		//These values are static within the loop.
		if (randomizeProgress)
		{
			maxProgress = 1f;
		}
		else
		{
			// Without randomization every active particle starts at progress 0, so all of them
			// move and fade in step.
			maxProgress = 0f;
		}
		
		//Generates random progresses and positions for every active particle.
		int i; int j; int nj;
		int n = activeCount;
		
		for (i = 0; i < n; i++)
		{
			particleProgresses[i] = MathUtils.random(0f, maxProgress);
			
			// The duplicates of particle i occupy indices i × duplicationCount up to the start of
			// the next particle's block.
			for (j = i * duplicationCount, nj = j + duplicationCount; j < nj; j++)
			{
				// A float between 0 and maxPosition, truncated to a whole cell index by the cast.
				particlePositions[j] = (short)MathUtils.random(0f, maxPosition);
			}
		}
	}
	
	/**
	 * Recalculates the position grid and the particle's vertex mesh from the current particle settings.
	 */
	@Override
	public void updateData()
	{
		//Inherit all the particle value updates.
		super.updateData();
		
		final float[] textureVertices = this.textureVertices;
		
		//Calculate particle's that travel width and height in which it iterates.
		maxPosition = (short)(verticalPositions * horizontalPositions);
		// Each cell is the pool size plus the full travel distance plus one particle, divided by
		// the cell count, so the grid covers every place a particle can start from. With width
		// 800, movement -100 and particleWidth 4 over 181 cells, each cell is (800 + 100 + 4) /
		// 181 ≈ 4.99 wide.
		positionWidth = (width + Math.abs(particleMovementX) + particleWidth) / horizontalPositions;
		positionHeight = (height + Math.abs(particleMovementY) + particleHeight) / verticalPositions;
		
		//Computes the geometry of the particle.
		float originX = particleOriginX;
		float originY = particleOriginY;
		// Corners are relative to the origin: the left and bottom edges sit at -origin and the
		// right and top at size - origin. Scale and rotation therefore pivot around the origin
		// before it is added back.
		float halfSizeX = -particleOriginX;
		float halfSizeY = -particleOriginY;
		float radiusX = particleWidth - particleOriginX;
		float radiusY = particleHeight - particleOriginY;
		
		//Multiplies values that aren't one by the scale factor.
		if (particleScaleX != 1 || particleScaleY != 1)
		{
			halfSizeX *= particleScaleX;
			halfSizeY *= particleScaleY;
			radiusX *= particleScaleX;
			radiusY *= particleScaleY;
		}
		
		x1 = halfSizeX; x2 = halfSizeX; x3 = radiusX; x4 = radiusX;
		y1 = halfSizeY; y2 = radiusY; y3 = radiusY; y4 = halfSizeY;
	
		//Includes particle rotation as part of initial computation.
		if (particleRotation != 0f)
		{
			final float cos = MathUtils.cosDeg(particleRotation);
			final float sin = MathUtils.sinDeg(particleRotation);
			
			x1 = cos * halfSizeX - sin * halfSizeY;
			y1 = sin * halfSizeX + cos * halfSizeY;
			x2 = cos * halfSizeX - sin * radiusY;
			y2 = sin * halfSizeX + cos * radiusY;
			x3 = cos * radiusX - sin * radiusY;
			y3 = sin * radiusX + cos * radiusY;
			// The fourth corner follows from the other three, since opposite sides of the rotated
			// rectangle are equal.
			x4 = x1 + (x3 - x2);
			y4 = y3 - (y2 - y1);
		}
		
		//Offsets the vertices by the origin.
		x1 += originX; x2 += originX; x3 += originX; x4 += originX;
		y1 += originY; y2 += originY; y3 += originY; y4 += originY;
		
		//Calculates texture coordinates for including in the position vertice.
		final float u = particleRegion.getU();
		// V and V2 are swapped so the first vertex, at the bottom-left of the quad, samples the
		// bottom edge of the region, because texture V grows downward.
		final float v = particleRegion.getV2();
		final float u2 = particleRegion.getU2();
		final float v2 = particleRegion.getV();
		
		//Packs the calculations above in one array.		
		int i = 0;
		
		// Four vertices of five floats each (x, y, packed color, u, v), the 20-float layout that
		// Batch.draw(Texture, float[], int, int) takes. draw rewrites positions at 0, 1, 5, 6, 10,
		// 11, 15, 16 and color at 2, 7, 12, 17 for each particle. The UVs stay as set here.
		textureVertices[i++] = x1;
		textureVertices[i++] = y1;
		textureVertices[i++] = colorBits;
		textureVertices[i++] = u;
		textureVertices[i++] = v;
		textureVertices[i++] = x2;
		textureVertices[i++] = y2;
		textureVertices[i++] = colorBits;
		textureVertices[i++] = u;
		textureVertices[i++] = v2;
		textureVertices[i++] = x3;
		textureVertices[i++] = y3;
		textureVertices[i++] = colorBits;
		textureVertices[i++] = u2;
		textureVertices[i++] = v2;
		textureVertices[i++] = x4;
		textureVertices[i++] = y4;
		textureVertices[i++] = colorBits;
		textureVertices[i++] = u2;
		textureVertices[i++] = v;
	}
	
	/**
	 * Advances every active particle by {@code delta} and draws all of its duplicates, skipping those outside the culling area if one is set.
	 */
	@Override
	public void draw(final Batch batch, final float parentAlpha, final float delta)
	{
		//End if no particles are supposed to be drawn, or there are no particles to draw with.
		if (delta == 0f || activeCount == 0)
		{
			// A zero delta skips drawing entirely for that frame; the particles are not just held
			// still.
			return;
		}
		
		//Converts delta time to the progress each particle makes this frame.
		final float deltaProgress = delta / particleDuration;
		
		//Copies fields to local variables.
		final short maxPosition = this.maxPosition;
		final float[] particleProgresses = this.particleProgresses;
		final short[] particlePositions = this.particlePositions;
		final int duplicationCount = this.duplicationCount;
		
		final Texture particleTexture = this.particleTexture;
		final float particleMovementX = this.particleMovementX;
		final float particleMovementY = this.particleMovementY;
		final float particleWidth = this.particleWidth;
		final float particleHeight = this.particleHeight;
		final float positionWidth = this.positionWidth;
		final float positionHeight = this.positionHeight;
		final short horizontalPositions = this.horizontalPositions;
		
		final float[] textureVertices = this.textureVertices;
		final float colorA = color.a;
		final float x1 = this.x1;
		final float y1 = this.y1;
		final float x2 = this.x2;
		final float y2 = this.y2;
		final float x3 = this.x3;
		final float y3 = this.y3;
		final float x4 = this.x4;
		final float y4 = this.y4;
		// Half the spare space of a cell on each side, which centers the particle inside its cell.
		final float translateX = (positionWidth - particleWidth) / 2;
		final float translateY = (positionHeight - particleHeight) / 2;
		final float x = this.x;
		final float y = this.y;
		
		boolean randomizePositions;
		int i; int j; int nj;
		short position;
		float progress, colorBits, movementX, movementY, cullX, cullY, cullX2, cullY2, particleX, particleY;
		int n = activeCount;
		
		//Repeats for every particle in the pool.
		for (i = 0; i < n; i++)
		{
			// Progress is a fraction of particleDuration. Once it reaches 1 only the remainder is
			// kept, so a delta longer than a whole duration still counts as a single reset.
			progress = particleProgresses[i] + deltaProgress;
			
			//Checks to see if this particle has completed its lifespan.
			if (progress >= 1f)
			{
				//Re-calculates progress.
				progress %= 1f;
				
				//Flags this particle as being reset.
				randomizePositions = true;
			}
			
			else
			{
				randomizePositions = false;
			}
			
			//Pushes progress value forward by delta time.
			particleProgresses[i] = progress;
			
			//Eases the progress, which drives both the movement and the fade.
			progress -= 1;
			// Circular ease-out: t becomes sqrt(1 - (t - 1)²), so 0 stays 0 and 1 stays 1, but
			// motion is fast early and slows near the end. For t = 0.5 this gives sqrt(0.75) ≈
			// 0.866.
			progress = (float)Math.sqrt(1 - progress * progress);
			
			// Alpha falls as eased progress rises and is truncated to an int before it is shifted
			// into the top byte over colorSolidBits. With parentAlpha and colorA at 1 and eased
			// progress 0.866, alpha is (int)(255 × 0.134) = 34.
			colorBits = NumberUtils.intToFloatColor(((int)(255 * parentAlpha * (1 - progress) * colorA) << 24) | colorSolidBits);
			
			//Inserts new alpha value in the middle of every float color in the mesh.
			textureVertices[2] = colorBits;
			textureVertices[7] = colorBits;
			textureVertices[12] = colorBits;
			textureVertices[17] = colorBits;
			
			// Movement is scaled by eased progress, so each duplicate slides away from its cell by
			// up to the full movement over one duration.
			movementX = particleMovementX;
			movementY = particleMovementY;
			
			//Adds mesh in batch.
			if (cullingArea == null)
			{
				//Re-calculates random x and y coordinates.
				if (randomizePositions)
				{
					// A reset gives every duplicate of this particle a new grid cell. Later frames
					// reuse the stored index until the next reset.
					for (j = i * duplicationCount, nj = j + duplicationCount; j < nj; j++)
					{
						//Re-randomizes position.
						particlePositions[j] = position = (short)MathUtils.random(0, maxPosition - 1);
						
						//Calculates new X and Y values.
						particleX = (position % horizontalPositions) * positionWidth + x + translateX + progress * movementX;
						particleY = (position / horizontalPositions) * positionHeight + y + translateY + progress * movementY;
						
						//Adds mesh with new X and Y values.
						textureVertices[0] = x1 + particleX;
						textureVertices[1] = y1 + particleY;
						textureVertices[5] = x2 + particleX;
						textureVertices[6] = y2 + particleY;
						textureVertices[10] = x3 + particleX;
						textureVertices[11] = y3 + particleY;
						textureVertices[15] = x4 + particleX;
						textureVertices[16] = y4 + particleY;
						
						batch.draw(particleTexture, textureVertices, 0, 20);
					}
				}
				
				else 
				{
					// The column is position % horizontalPositions and the row is position /
					// horizontalPositions. With 181 columns, index 400 is column 38, row 2.
					for (j = i * duplicationCount, nj = j + duplicationCount; j < nj; j++)
					{
						//Uses saved randomized positions.
						position = particlePositions[j];
						
						//Calculates new X and Y values.
						particleX = (position % horizontalPositions) * positionWidth + x + translateX + progress * movementX;
						particleY = (position / horizontalPositions) * positionHeight + y + translateY + progress * movementY;
						
						//Adds mesh with new X and Y values.
						textureVertices[0] = x1 + particleX;
						textureVertices[1] = y1 + particleY;
						textureVertices[5] = x2 + particleX;
						textureVertices[6] = y2 + particleY;
						textureVertices[10] = x3 + particleX;
						textureVertices[11] = y3 + particleY;
						textureVertices[15] = x4 + particleX;
						textureVertices[16] = y4 + particleY;
						
						batch.draw(particleTexture, textureVertices, 0, 20);
					}
				}
			}
			
			else
			{
				//Sets vertice limits from rectangle to check whether particle can be added.
				cullX = cullingArea.x;
				cullY = cullingArea.y;
				cullX2 = cullX + cullingArea.width;
				cullY2 = cullY + cullingArea.height;
				
				//Re-calculates random x and y coordinates.
				if (randomizePositions)
				{
					// The new cell index is stored before the culling test, so a duplicate skipped
					// this frame still keeps its new position for later frames.
					for (j = i * duplicationCount, nj = j + duplicationCount; j < nj; j++)
					{
						//Re-randomizes position.
						particlePositions[j] = position = (short)MathUtils.random(0, maxPosition - 1);
						
						//Calculates new X and Y values.
						particleX = (position % horizontalPositions) * positionWidth + translateX + progress * movementX;
						// These positions leave out the emitter's x and y, so the culling
						// rectangle is tested in the emitter's local coordinates. Only particles
						// that pass get x and y added.
						particleY = (position / horizontalPositions) * positionHeight + translateY + progress * movementY;
						
						//Checks if the current culling area contains the particle.
						if (particleX + translateX < cullX || particleX > cullX2 || particleY + translateY < cullY || particleY > cullY2)
						{
							continue;
						}
						
						//Applies static X and Y values to moving X and Y values.
						particleX += x;
						particleY += y;
						
						//Adds mesh with new X and Y values.
						textureVertices[0] = x1 + particleX;
						textureVertices[1] = y1 + particleY;
						textureVertices[5] = x2 + particleX;
						textureVertices[6] = y2 + particleY;
						textureVertices[10] = x3 + particleX;
						textureVertices[11] = y3 + particleY;
						textureVertices[15] = x4 + particleX;
						textureVertices[16] = y4 + particleY;
						
						batch.draw(particleTexture, textureVertices, 0, 20);
					}
				}
				
				else
				{
					for (j = i * duplicationCount, nj = j + duplicationCount; j < nj; j++)
					{
						//Uses saved randomized positions.
						position = particlePositions[j];
						
						//Calculates new X and Y values.
						particleX = (position % horizontalPositions) * positionWidth + translateX + progress * movementX;
						particleY = (position / horizontalPositions) * positionHeight + translateY + progress * movementY;
						
						//Checks if the current culling area contains the particle.
						if (particleX + translateX < cullX || particleX > cullX2 || particleY + translateY < cullY || particleY > cullY2)
						{
							continue;
						}
						
						//Applies static X and Y values to moving X and Y values.
						particleX += x;
						particleY += y;
						
						//Adds mesh with new X and Y values.
						textureVertices[0] = x1 + particleX;
						textureVertices[1] = y1 + particleY;
						textureVertices[5] = x2 + particleX;
						textureVertices[6] = y2 + particleY;
						textureVertices[10] = x3 + particleX;
						textureVertices[11] = y3 + particleY;
						textureVertices[15] = x4 + particleX;
						textureVertices[16] = y4 + particleY;
						
						batch.draw(particleTexture, textureVertices, 0, 20);
					}
				}
			}
		}
	}
	
	/**
	 * Actor wrapper that keeps the emitter's pool size equal to its own size.
	 */
	public static class Actor extends BaseActor<RainParticles>
	{
		/** Initializes a new instance of the {@code Actor} class using an existing {@link RainParticles} emitter. */
		public Actor(final RainParticles emitter) 
		{
			super(emitter);
		}
		
		@Override
		public void setWidth(final float width)
		{
			super.setWidth(width);
			
			// The emitter's pool size follows the actor's size, and the change is flagged through
			// dirty.
			emitter.width = width;
			dirty = true;
		}
		
		@Override
		public void setHeight(final float height)
		{
			super.setHeight(height);
			
			emitter.height = height;
			dirty = true;
		}
		
		@Override
		public void setSize(final float width, final float height)
		{
			super.setSize(width, height);
			
			emitter.width = width;
			emitter.height = height;
			dirty = true;
		}
		
		@Override
		public void sizeBy(final float width, final float height)
		{
			super.sizeBy(width, height);
			
			// This adds to the emitter's current size rather than copying the actor's, so the two
			// sizes must already agree.
			emitter.width += width;
			emitter.height += height;
			dirty = true;
		}
		
		@Override
		public void sizeBy(final float size)
		{
			super.sizeBy(size);
			
			emitter.width += size;
			emitter.height += size;
			dirty = true;
		}
		
		@Override
		public void setBounds(float x, float y, float width, float height)
		{
			super.setBounds(x, y, width, height);
			
			emitter.width = width;
			emitter.height = height;
			dirty = true;
		}
		
		/** 
		 * Initializes the internal particle pool to have random positions and an optionally random progress.
		 */
		public void initialize(final boolean randomizeProgress)
		{
			emitter.initialize(randomizeProgress);
		}
	}
}
