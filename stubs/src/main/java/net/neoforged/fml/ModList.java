package net.neoforged.fml;

import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

/** Stand-in for FML's ModList: the mods the loader found; null before loading. */
public final class ModList {

    private static ModList instance;
    private final List<ModContainer> mods;

    private ModList(List<ModContainer> mods) {
        this.mods = mods;
    }

    static void set(List<ModContainer> mods) {
        instance = new ModList(List.copyOf(mods));
    }

    public static ModList get() {
        return instance;
    }

    public boolean isLoaded(String modId) {
        return getModContainerById(modId).isPresent();
    }

    /** Host (the mods list): every loaded mod by id. */
    public void forEachModContainer(BiConsumer<String, ModContainer> action) {
        mods.forEach(mod -> action.accept(mod.getModId(), mod));
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(mod -> mod.getModId().equals(modId)).findFirst();
    }
}
