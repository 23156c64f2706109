/*
 * Generates the client assets that let a backpack show a trim and a cosmetic button in any known
 * material, at data-generation time. run resolves the resource-pack output folder and builds one
 * ordered list of material ids from the fixed list plus palette images found in the project's
 * resource folders. It then writes a JSON index of those ids, two recolored overlay textures per
 * material, and the item models whose overrides select them. The list order is shared state across
 * all writers: a material's position plus one becomes its predicate value in backpack.json. Images
 * are looked up on the classpath first, then in the project's main and generated resource folders.
 */
package it.callefen.modular_backpacks.datagen;

import com.google.common.hash.HashCode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.NativeImage;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

public class BackpackTrimAssetProvider implements DataProvider {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * These ids always come first and in this order, so quartz gets predicate value 1.0 and the
	 * 41st entry gets 41.0 whatever the scan adds. Each one needs a palette that
	 * loadMaterialPalette can find, or writeOverlayTextures throws and the whole run fails.
	 */
	private static final List<String> BUILT_IN_MATERIALS = List.of(
			"minecraft:quartz",
			"minecraft:iron",
			"minecraft:netherite",
			"minecraft:redstone",
			"minecraft:copper",
			"minecraft:gold",
			"minecraft:emerald",
			"minecraft:diamond",
			"minecraft:lapis",
			"minecraft:amethyst",
			"create_trimmed:brass",
			"create_trimmed:ender",
			"create_trimmed:rose_quartz",
			"create_trimmed:zinc",
			"minecraft:rhodonite",
			"vanillabackport:resin",
			"alexscaves:amber",
			"alexscaves:azure_neodymium",
			"alexscaves:bioluminesscence",
			"alexscaves:candy_cane",
			"alexscaves:occult_gem",
			"alexscaves:pearl",
			"alexscaves:pure_darkness",
			"alexscaves:radiant_essence",
			"alexscaves:scarlet_neodymium",
			"alexscaves:sulfur",
			"alexscaves:tectonic",
			"alexscaves:uranium",
			"atmospheric:carmine",
			"caverns_and_chasms:necromium",
			"caverns_and_chasms:necromium_darker",
			"caverns_and_chasms:sanguine",
			"caverns_and_chasms:sanguine_darker",
			"caverns_and_chasms:silver",
			"caverns_and_chasms:silver_darker",
			"caverns_and_chasms:spinel",
			"unusualend:citrine_material",
			"unusualend:pearlescent_material",
			"unusualend:prismatic_material",
			"unusualend:shiny_material",
			"upgrade_aquatic:tooth"
	);

	/**
	 * Only used to locate the resource-pack folder, from which the project root used for scanning
	 * and image lookup is also derived.
	 */
	private final PackOutput output;

	public BackpackTrimAssetProvider(PackOutput output) {
		this.output = output;
	}

	@Override
	public CompletableFuture<?> run(CachedOutput cachedOutput) {
		try {
			// All generated files are resolved against this absolute, normalized folder.
			Path root = this.output.getOutputFolder(PackOutput.Target.RESOURCE_PACK).toAbsolutePath().normalize();
			Files.createDirectories(root);

			// The list is built once and passed to every writer, so the index file, texture names
			// and predicate numbers stay aligned.
			List<String> materials = this.collectMaterials();
			this.writeMaterialIndex(cachedOutput, root, materials);
			this.writeOverlayTextures(cachedOutput, root, materials);
			this.writeBackpackModels(cachedOutput, root, materials);

			// All work happens synchronously above, so an already-completed future is returned.
			return CompletableFuture.completedFuture(null);
		} catch (Exception e) {
			// Any I/O error or missing image aborts the provider and is rethrown unchecked.
			throw new RuntimeException("Failed generating backpack trim assets", e);
		}
	}

	@Override
	public String getName() {
		return "Modular Backpacks - Trim Overlay Assets";
	}

	private List<String> collectMaterials() throws Exception {
		// Insertion order is kept and duplicates are dropped. A custom palette named
		// minecraft/iron.png therefore adds no new entry and iron keeps position 2, but
		// loadMaterialPalette will still prefer that custom image.
		Set<String> ids = new LinkedHashSet<>(BUILT_IN_MATERIALS);

		Path root = this.output.getOutputFolder(PackOutput.Target.RESOURCE_PACK).toAbsolutePath().normalize();
		// This is four directory levels above the resource-pack output folder, or the file system
		// root for a folder that lies less deep. The same derivation is repeated in loadImage.
		Path projectRoot = root.resolve("../../../..").normalize();

		// The main folder is scanned before the generated one, so its new ids get lower numbers.
		// Files.list has no defined order, so the numbering among scanned ids follows the file
		// system's listing.
		this.scanCustomPaletteFolder(projectRoot.resolve("src/main/resources/assets/modular_backpacks/custom_trim_palettes"), ids);
		this.scanCustomPaletteFolder(projectRoot.resolve("src/generated/resources/assets/modular_backpacks/custom_trim_palettes"), ids);

		return new ArrayList<>(ids);
	}

	/**
	 * Expects <folder>/<namespace>/<material>.png and adds "namespace:material". Other top-level
	 * entries, non-files, names not ending in ".png" and ids that do not parse as resource
	 * locations are ignored. A folder that is missing adds nothing.
	 */
	private void scanCustomPaletteFolder(Path rootFolder, Set<String> ids) throws Exception {
		if (!Files.isDirectory(rootFolder)) {
			return;
		}
		try (Stream<Path> namespaces = Files.list(rootFolder)) {
			for (Path nsPath : namespaces.filter(Files::isDirectory).toList()) {
				String namespace = nsPath.getFileName().toString();
				try (Stream<Path> files = Files.list(nsPath)) {
					for (Path file : files.filter(Files::isRegularFile).toList()) {
						String name = file.getFileName().toString();
						if (!name.endsWith(".png")) {
							continue;
						}
						// Drops the four characters of ".png": "zinc.png" becomes "zinc".
						String material = name.substring(0, name.length() - 4);
						// tryParse returns null for characters a resource location rejects, such
						// as uppercase letters, so a file named "Zinc.png" is skipped.
						if (ResourceLocation.tryParse(namespace + ":" + material) == null) {
							continue;
						}
						ids.add(namespace + ":" + material);
					}
				}
			}
		}
	}

	private void writeMaterialIndex(CachedOutput cachedOutput, Path root, List<String> materials) throws Exception {
		JsonArray array = new JsonArray();
		for (String material : materials) {
			array.add(material);
		}
		// The array keeps list order, so entry i corresponds to predicate value i + 1 in
		// backpack.json.
		Path out = root.resolve("modular_backpacks/backpack_trim_materials.json");
		this.writeBytes(cachedOutput, out, GSON.toJson(array).getBytes(StandardCharsets.UTF_8));
	}

	private void writeOverlayTextures(CachedOutput cachedOutput, Path root, List<String> materials) throws Exception {
		// The two overlays and the reference palette are loaded once and reused for every
		// material. try-with-resources closes them after the loop or on failure.
		ResourceLocation baseOverlay = ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/item/backpacks/backpack_trim_overlay.png");
		ResourceLocation buttonOverlay = ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/item/backpacks/backpack_button_overlay.png");
		ResourceLocation sourcePaletteLoc = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/trims/color_palettes/trim_palette.png");
		try (NativeImage base = this.loadImage(baseOverlay);
			 NativeImage buttonBase = this.loadImage(buttonOverlay);
			 NativeImage sourcePalette = this.loadImage(sourcePaletteLoc)) {
			for (String materialId : materials) {
				// Ids that do not parse get no textures here.
				ResourceLocation materialLoc = ResourceLocation.tryParse(materialId);
				if (materialLoc == null) {
					continue;
				}

				// The target palette is loaded per material and closed before the next one is
				// loaded.
				try (NativeImage targetPalette = this.loadMaterialPalette(materialLoc)) {
					// For example, "minecraft:iron" gives the key "minecraft_iron" and the texture
					// backpack_trim_overlay_minecraft_iron.png.
					String key = key(materialId);

					try (NativeImage recolored = recolorWithPalette(base, sourcePalette, targetPalette)) {
						Path out = root.resolve("modular_backpacks/textures/item/backpacks/generated/backpack_trim_overlay_" + key + ".png");
						Files.createDirectories(out.getParent());
						// NativeImage writes straight to a file rather than returning bytes. The
						// PNG is therefore written to its final path first, then read back so the
						// same bytes and their hash go through CachedOutput.
						recolored.writeToFile(out.toFile());

						byte[] bytes = Files.readAllBytes(out);
						this.writeBytes(cachedOutput, out, bytes);
					}

					// The button overlay goes through the same recoloring with the same palettes,
					// so trim and button match for a given material.
					try (NativeImage buttonRecolored = recolorWithPalette(buttonBase, sourcePalette, targetPalette)) {
						Path buttonOut = root.resolve("modular_backpacks/textures/item/backpacks/generated/backpack_button_overlay_" + key + ".png");
						Files.createDirectories(buttonOut.getParent());
						buttonRecolored.writeToFile(buttonOut.toFile());

						byte[] buttonBytes = Files.readAllBytes(buttonOut);
						this.writeBytes(cachedOutput, buttonOut, buttonBytes);
					}
				}
			}
		}
	}

	/**
	 * The custom palette under this mod's namespace wins. Any failure loading it, including the
	 * IllegalStateException for a missing file, falls back to the material namespace's own trim
	 * palette, and a failure there propagates. For "minecraft:iron" the lookups are
	 * modular_backpacks:custom_trim_palettes/minecraft/iron.png, then
	 * minecraft:textures/trims/color_palettes/iron.png.
	 */
	private NativeImage loadMaterialPalette(ResourceLocation materialLoc) throws Exception {
		ResourceLocation customLoc = ResourceLocation.fromNamespaceAndPath("modular_backpacks", "custom_trim_palettes/" + materialLoc.getNamespace() + "/" + materialLoc.getPath() + ".png");
		try {
			return this.loadImage(customLoc);
		} catch (Exception e) {
			ResourceLocation normalLoc = ResourceLocation.fromNamespaceAndPath(materialLoc.getNamespace(), "textures/trims/color_palettes/" + materialLoc.getPath() + ".png");
			return this.loadImage(normalLoc);
		}
	}

	/**
	 * Writes one dyed model, four models per material, two per ordered (trim, button) pair and
	 * finally backpack.json. With the 41 built-in materials alone that is 1 + 164 + 3362 + 1 =
	 * 3528 files.
	 */
	private void writeBackpackModels(CachedOutput cachedOutput, Path root, List<String> materials) throws Exception {
		Path modelDir = root.resolve("modular_backpacks/models/item");
		Files.createDirectories(modelDir);

		// Later layers draw over earlier ones: the base backpack, then the dye mask, then any
		// overlays.
		JsonObject dyedModel = new JsonObject();
		dyedModel.addProperty("parent", "item/generated");
		JsonObject dyedTextures = new JsonObject();
		dyedTextures.addProperty("layer0", "modular_backpacks:item/backpack");
		dyedTextures.addProperty("layer1", "modular_backpacks:item/backpack_dye_mask");
		dyedModel.add("textures", dyedTextures);
		this.writeJson(cachedOutput, modelDir.resolve("backpack_dyed.json"), dyedModel);

		for (String materialId : materials) {
			String key = key(materialId);

			JsonObject trimmedModel = new JsonObject();
			trimmedModel.addProperty("parent", "item/generated");
			JsonObject trimmedTextures = new JsonObject();
			trimmedTextures.addProperty("layer0", "modular_backpacks:item/backpack");
			trimmedTextures.addProperty("layer1", "modular_backpacks:item/backpacks/generated/backpack_trim_overlay_" + key);
			trimmedModel.add("textures", trimmedTextures);
			this.writeJson(cachedOutput, modelDir.resolve("backpack_trimmed_" + key + ".json"), trimmedModel);

			JsonObject dyedTrimmedModel = new JsonObject();
			dyedTrimmedModel.addProperty("parent", "item/generated");
			JsonObject dyedTrimmedTextures = new JsonObject();
			dyedTrimmedTextures.addProperty("layer0", "modular_backpacks:item/backpack");
			dyedTrimmedTextures.addProperty("layer1", "modular_backpacks:item/backpack_dye_mask");
			dyedTrimmedTextures.addProperty("layer2", "modular_backpacks:item/backpacks/generated/backpack_trim_overlay_" + key);
			dyedTrimmedModel.add("textures", dyedTrimmedTextures);
			this.writeJson(cachedOutput, modelDir.resolve("backpack_dyed_trimmed_" + key + ".json"), dyedTrimmedModel);

			JsonObject buttonModel = new JsonObject();
			buttonModel.addProperty("parent", "item/generated");
			JsonObject buttonTextures = new JsonObject();
			buttonTextures.addProperty("layer0", "modular_backpacks:item/backpack");
			buttonTextures.addProperty("layer1", "modular_backpacks:item/backpacks/generated/backpack_button_overlay_" + key);
			buttonModel.add("textures", buttonTextures);
			this.writeJson(cachedOutput, modelDir.resolve("backpack_button_" + key + ".json"), buttonModel);

			JsonObject dyedButtonModel = new JsonObject();
			dyedButtonModel.addProperty("parent", "item/generated");
			JsonObject dyedButtonTextures = new JsonObject();
			dyedButtonTextures.addProperty("layer0", "modular_backpacks:item/backpack");
			dyedButtonTextures.addProperty("layer1", "modular_backpacks:item/backpack_dye_mask");
			dyedButtonTextures.addProperty("layer2", "modular_backpacks:item/backpacks/generated/backpack_button_overlay_" + key);
			dyedButtonModel.add("textures", dyedButtonTextures);
			this.writeJson(cachedOutput, modelDir.resolve("backpack_dyed_button_" + key + ".json"), dyedButtonModel);
		}

		// Every ordered pair is covered, including a trim and button of the same material, giving
		// n² pairs.
		for (String trimMaterialId : materials) {
			String trimKey = key(trimMaterialId);
			for (String buttonMaterialId : materials) {
				String buttonKey = key(buttonMaterialId);

				JsonObject combinedModel = new JsonObject();
				combinedModel.addProperty("parent", "item/generated");
				JsonObject combinedTextures = new JsonObject();
				combinedTextures.addProperty("layer0", "modular_backpacks:item/backpack");
				combinedTextures.addProperty("layer1", "modular_backpacks:item/backpacks/generated/backpack_trim_overlay_" + trimKey);
				combinedTextures.addProperty("layer2", "modular_backpacks:item/backpacks/generated/backpack_button_overlay_" + buttonKey);
				combinedModel.add("textures", combinedTextures);
				this.writeJson(cachedOutput, modelDir.resolve("backpack_trimmed_" + trimKey + "_button_" + buttonKey + ".json"), combinedModel);

				JsonObject dyedCombinedModel = new JsonObject();
				dyedCombinedModel.addProperty("parent", "item/generated");
				JsonObject dyedCombinedTextures = new JsonObject();
				dyedCombinedTextures.addProperty("layer0", "modular_backpacks:item/backpack");
				dyedCombinedTextures.addProperty("layer1", "modular_backpacks:item/backpack_dye_mask");
				dyedCombinedTextures.addProperty("layer2", "modular_backpacks:item/backpacks/generated/backpack_trim_overlay_" + trimKey);
				dyedCombinedTextures.addProperty("layer3", "modular_backpacks:item/backpacks/generated/backpack_button_overlay_" + buttonKey);
				dyedCombinedModel.add("textures", dyedCombinedTextures);
				this.writeJson(cachedOutput, modelDir.resolve("backpack_dyed_trimmed_" + trimKey + "_button_" + buttonKey + ".json"), dyedCombinedModel);
			}
		}

		// The base model shows the plain backpack and picks variants through its overrides.
		JsonObject backpack = new JsonObject();
		backpack.addProperty("parent", "item/generated");
		JsonObject textures = new JsonObject();
		textures.addProperty("layer0", "modular_backpacks:item/backpack");
		backpack.add("textures", textures);

		// Minecraft matches a predicate when the item property is at least the given value and
		// uses the last matching override. Entries are therefore appended from least to most
		// specific, and by rising index within each group. A trim value of 3.0 matches indices 1
		// to 3, and the third entry wins.
		JsonArray overrides = new JsonArray();
		for (int materialIndex = 0; materialIndex < materials.size(); materialIndex++) {
			String materialId = materials.get(materialIndex);
			String key = key(materialId);
			JsonObject override = new JsonObject();
			JsonObject predicate = new JsonObject();
			// Values start at 1, so a property value of 0 matches none of these and leaves the
			// untrimmed model.
			predicate.addProperty("modular_backpacks:trim_material", (float) (materialIndex + 1));
			override.add("predicate", predicate);
			override.addProperty("model", "modular_backpacks:item/backpack_trimmed_" + key);
			overrides.add(override);
		}

		JsonObject dyedOverride = new JsonObject();
		JsonObject dyedPredicate = new JsonObject();
		// Placed after the trim-only entries, so dye alone overrides the plain model, and the
		// dyed-trim entries that follow take precedence over both.
		dyedPredicate.addProperty("modular_backpacks:dyed", Float.valueOf(1.0f));
		dyedOverride.add("predicate", dyedPredicate);
		dyedOverride.addProperty("model", "modular_backpacks:item/backpack_dyed");
		overrides.add(dyedOverride);

		for (int materialIndex = 0; materialIndex < materials.size(); materialIndex++) {
			String materialId = materials.get(materialIndex);
			String key = key(materialId);
			JsonObject override = new JsonObject();
			JsonObject predicate = new JsonObject();
			predicate.addProperty("modular_backpacks:dyed", Float.valueOf(1.0f));
			predicate.addProperty("modular_backpacks:trim_material", (float) (materialIndex + 1));
			override.add("predicate", predicate);
			override.addProperty("model", "modular_backpacks:item/backpack_dyed_trimmed_" + key);
			overrides.add(override);
		}

		// Button overrides follow all trim overrides. A trimmed item with a button thus skips
		// these and falls through to the combined entries further down.
		for (int materialIndex = 0; materialIndex < materials.size(); materialIndex++) {
			String materialId = materials.get(materialIndex);
			String key = key(materialId);
			JsonObject override = new JsonObject();
			JsonObject predicate = new JsonObject();
			predicate.addProperty("modular_backpacks:cosmetic_button_material", (float) (materialIndex + 1));
			override.add("predicate", predicate);
			override.addProperty("model", "modular_backpacks:item/backpack_button_" + key);
			overrides.add(override);
		}

		for (int materialIndex = 0; materialIndex < materials.size(); materialIndex++) {
			String materialId = materials.get(materialIndex);
			String key = key(materialId);
			JsonObject override = new JsonObject();
			JsonObject predicate = new JsonObject();
			predicate.addProperty("modular_backpacks:dyed", Float.valueOf(1.0f));
			predicate.addProperty("modular_backpacks:cosmetic_button_material", (float) (materialIndex + 1));
			override.add("predicate", predicate);
			override.addProperty("model", "modular_backpacks:item/backpack_dyed_button_" + key);
			overrides.add(override);
		}

		// Produces n² entries, one per combination. Each model name here matches a file written in
		// the pair loop above.
		for (int trimIndex = 0; trimIndex < materials.size(); trimIndex++) {
			String trimKey = key(materials.get(trimIndex));
			for (int buttonIndex = 0; buttonIndex < materials.size(); buttonIndex++) {
				String buttonKey = key(materials.get(buttonIndex));
				JsonObject override = new JsonObject();
				JsonObject predicate = new JsonObject();
				predicate.addProperty("modular_backpacks:trim_material", (float) (trimIndex + 1));
				predicate.addProperty("modular_backpacks:cosmetic_button_material", (float) (buttonIndex + 1));
				override.add("predicate", predicate);
				override.addProperty("model", "modular_backpacks:item/backpack_trimmed_" + trimKey + "_button_" + buttonKey);
				overrides.add(override);
			}
		}

		// These carry all three predicates and come last, so a dyed, trimmed item with a button
		// resolves to one of them.
		for (int trimIndex = 0; trimIndex < materials.size(); trimIndex++) {
			String trimKey = key(materials.get(trimIndex));
			for (int buttonIndex = 0; buttonIndex < materials.size(); buttonIndex++) {
				String buttonKey = key(materials.get(buttonIndex));
				JsonObject override = new JsonObject();
				JsonObject predicate = new JsonObject();
				predicate.addProperty("modular_backpacks:dyed", Float.valueOf(1.0f));
				predicate.addProperty("modular_backpacks:trim_material", (float) (trimIndex + 1));
				predicate.addProperty("modular_backpacks:cosmetic_button_material", (float) (buttonIndex + 1));
				override.add("predicate", predicate);
				override.addProperty("model", "modular_backpacks:item/backpack_dyed_trimmed_" + trimKey + "_button_" + buttonKey);
				overrides.add(override);
			}
		}
		backpack.add("overrides", overrides);
		// Written after every model it references.
		this.writeJson(cachedOutput, modelDir.resolve("backpack.json"), backpack);
	}

	private void writeJson(CachedOutput cachedOutput, Path path, JsonObject json) throws Exception {
		this.writeBytes(cachedOutput, path, GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	private void writeBytes(CachedOutput cachedOutput, Path path, byte[] bytes) throws Exception {
		Files.createDirectories(path.getParent());
		// The hash is the SHA-1 of exactly the bytes written, which CachedOutput uses to decide
		// whether the file changed.
		cachedOutput.writeIfNeeded(path, bytes, HashCode.fromBytes(MessageDigest.getInstance("SHA-1").digest(bytes)));
	}

	/**
	 * Only ':' is replaced. For example, "alexscaves:amber" becomes "alexscaves_amber", which is
	 * used in both file names and model references.
	 */
	private static String key(String materialId) {
		return materialId.replace(':', '_');
	}

	private NativeImage loadImage(ResourceLocation location) throws Exception {
		// For example, modular_backpacks:textures/item/x.png becomes
		// assets/modular_backpacks/textures/item/x.png.
		String classpathPath = "assets/" + location.getNamespace() + "/" + location.getPath();
		// The classpath is checked first, so a copy there takes precedence over the project's
		// source folders.
		java.io.InputStream stream = this.getClass().getClassLoader().getResourceAsStream(classpathPath);
		if (stream != null) {
			try (java.io.InputStream in = stream) {
				return NativeImage.read(in);
			}
		}

		Path root = this.output.getOutputFolder(PackOutput.Target.RESOURCE_PACK).toAbsolutePath().normalize();
		// Same four-level derivation as in collectMaterials.
		Path projectRoot = root.resolve("../../../..").normalize();

		Path main = projectRoot.resolve("src/main/resources").resolve(classpathPath);
		if (Files.exists(main)) {
			try (java.io.InputStream in = Files.newInputStream(main)) {
				return NativeImage.read(in);
			}
		}

		// Checked only when the main resources folder has no such file.
		Path generated = projectRoot.resolve("src/generated/resources").resolve(classpathPath);
		if (Files.exists(generated)) {
			try (java.io.InputStream in = Files.newInputStream(generated)) {
				return NativeImage.read(in);
			}
		}

		// loadMaterialPalette relies on this exception to try its fallback location.
		throw new IllegalStateException("Missing resource: " + location);
	}

	/**
	 * Fully transparent overlay pixels stay transparent. Other pixels whose color exactly equals a
	 * color in the first row of the source palette take the target palette's color at the same
	 * column. Unmatched pixels are copied unchanged. For example, a pixel equal to source column 2
	 * becomes target pixel (2, 0) with the overlay's alpha.
	 */
	private static NativeImage recolorWithPalette(NativeImage trim, NativeImage sourcePalette, NativeImage targetPalette) {
		int width = trim.getWidth();
		int height = trim.getHeight();
		NativeImage output = new NativeImage(width, height, true);

		// Limiting the search to the narrower palette keeps both lookups in bounds. Colors beyond
		// that width count as unmatched.
		int paletteWidth = Math.min(sourcePalette.getWidth(), targetPalette.getWidth());
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int argb = trim.getPixelRGBA(x, y);
				int alpha = (argb >>> 24) & 0xFF;
				if (alpha == 0) {
					output.setPixelRGBA(x, y, 0);
					continue;
				}

				// The three color channels are read and written through the same accessor for
				// every image, so matching and copying stay consistent whatever their order in the
				// low 24 bits.
				int rgb = argb & 0xFFFFFF;
				int paletteIndex = findPaletteIndex(rgb, sourcePalette, paletteWidth);
				if (paletteIndex == -1) {
					output.setPixelRGBA(x, y, argb);
					continue;
				}

				int target = targetPalette.getPixelRGBA(paletteIndex, 0);
				// Alpha comes from the overlay and color from the target palette; the target
				// palette's own alpha is discarded.
				int out = (alpha << 24) | (target & 0xFFFFFF);
				output.setPixelRGBA(x, y, out);
			}
		}
		return output;
	}

	/**
	 * Scans only row 0 from left to right and returns the first equal column, so a color repeated
	 * in the palette always maps to its leftmost position. Returns -1 when nothing matches.
	 */
	private static int findPaletteIndex(int rgb, NativeImage palette, int width) {
		for (int x = 0; x < width; x++) {
			int paletteRgb = palette.getPixelRGBA(x, 0) & 0xFFFFFF;
			if (paletteRgb == rgb) {
				return x;
			}
		}
		return -1;
	}
}
