// A recipe of the ember furnace's own recipe type.
ServerEvents.recipes(event => {
  CustomFurnaces.recipe(event, 'ember')
    .input('minecraft:iron_ore')
    .output('2x minecraft:raw_iron')
    .cookTime(100)
    .create()
})
